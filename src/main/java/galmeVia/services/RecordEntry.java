package galmeVia.services;

import java.util.Vector;

/**
 एक फ़ाइल की प्रविष्टि: नाम, साइज और उसके रिकॉर्ड स्टोर की ID
 */
final class RecordEntry {
  /**
   फाइल के रिकॉर्ड स्टोर की संख्या
   */
  public int recordCount;

  /**
   फाइल का नाम
   */
  public String name;
  /**
   बाइट में फाइल की साइज
   */
  public int size;
  
  /**
   * Integer IDs of the record stores holding this file's chunks, in the order readBytes joins
   * them.
   */
  public Vector recordIds;
  public long timestamp;

  public RecordEntry(String name,int recordCount,Vector recordIds,int size,long timestamp) {
	  this.name = name;
	  this.recordCount = recordCount;
	  this.recordIds = recordIds;
	  this.size = size;
	  this.timestamp = timestamp;
  }
}
