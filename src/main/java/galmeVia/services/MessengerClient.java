/*
 * Runs a line-based chat session over a socket on its own thread. run sleeps on the object's
 * monitor until login stores credentials and notifies it, or for five seconds when a reconnect is
 * pending. connect then does the handshake, follows server redirects, logs in and blocks in
 * readLoop. readLoop reads each line, appending the body of MSG lines, and handleServerLine
 * dispatches on the three-letter command to update contacts, search pages and dialogs. Outgoing
 * commands pass through sendRaw, while disconnect closes everything once per attempt and decides
 * whether run reconnects.
 */
package galmeVia.services;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

import galmeVia.MainCanvas;
import galmeVia.galmeVia_2;
import galmeVia.listeners.PositionListener;
import galmeVia.listeners.ValueListener;

public final class MessengerClient extends Thread implements PositionListener{


	public String displayName;
	/**
	 * Tokens of the line being handled: index 0 is a sender or session id and index 1 the command.
	 */
	public String[] tokens;
	//Remote host to make the connection
	private static String serverAddress = "www.chat-server.example:2222";

	private SocketConnection socket;
	private DataInputStream inputStream;
	private DataOutputStream outputStream;
	/**
	 * Volatile because the reader thread, timer callbacks and UI calls all read or set these
	 * flags. closed makes disconnect act only once per connect.
	 */
	public volatile boolean stopped=false;
	public volatile boolean closed=false;
	public volatile boolean reconnect=false;
	/**
	 * Replaced by the third token of a this-server XFR reply and handed to the uploader.
	 */
	private String currentServer="www.chat-server.example:2210";
	private FileUploader imageUploader=null;

	/**
	 * Ids 0 and 1 let onTimer tell the ping timer from the ad timer.
	 */
	private RepeatTimer pingTimer=new RepeatTimer(0);
	private RepeatTimer adTimer=new RepeatTimer(1);

	private void handleServerLine(String line)
	{
		// Commands are three letters, matched one character at a time, and unmatched ones are
		// dropped. A command shorter than three letters throws StringIndexOutOfBoundsException,
		// which readLoop catches as an IndexOutOfBoundsException and turns into a disconnect.
		tokens=splitLine(line,' ');
		switch (tokens[1].charAt(0)) {
			case 'A':
				switch (tokens[1].charAt(1)) {
					case 'D':
						switch(tokens[1].charAt(2)) {
							case'D':
								MainCanvas.instance.tabsPage.contactList.addItemStatus(Integer.parseInt(tokens[3]),tokens[2]);
								galmeVia_2.repaintMain();
								break;
						}
						break;
				}
				break;
			case 'F':
				switch (tokens[1].charAt(1)) {
					case 'S':
						switch(tokens[1].charAt(2)) {
							// With more than nine tokens, those from index 10 on are joined into
							// the description, each behind a space. Shorter results get default
							// values.
							case'I':
								if(tokens.length>9)
								{
									String description="";
									for(int i=10;i<tokens.length;i++)
										description+=" "+tokens[i];
									MainCanvas.instance.searchPage.resultsTab.addResult(tokens[2],tokens[3],Integer.parseInt(tokens[4]),Integer.parseInt(tokens[5]),Integer.parseInt(tokens[6]),Integer.parseInt(tokens[7]),tokens[8],Integer.parseInt(tokens[9]),description);
								}
								else
									MainCanvas.instance.searchPage.resultsTab.addResult(tokens[2],tokens[3],Integer.parseInt(tokens[4]),Integer.parseInt(tokens[5]),Integer.parseInt(tokens[6]),0,"",1,"A\u00e7\u0131klama Yok");
								break;
							case'R':
								MainCanvas.instance.searchPage.resultsTab.showPage(Integer.parseInt(tokens[2]),tokens[3]);
								break;
							case'T':
							{
								System.out.println(line);
								String text="";
								// The profile text is the tokens from index 10 joined with spaces,
								// and decodeUrl trims the leading one.
								for(int i=10;i<tokens.length;i++)
									text+=" "+tokens[i];
								MainCanvas.instance.searchPage.profileTab.setProfile(decodeUrl(tokens[2]),Integer.parseInt(tokens[3]),Integer.parseInt(tokens[4]),Integer.parseInt(tokens[5]),Integer.parseInt(tokens[6]),Integer.parseInt(tokens[7]),tokens[8],Integer.parseInt(tokens[9]),decodeUrl(text));
								break;
							}
						}
						break;
				}
				break;
			case 'I':
				switch (tokens[1].charAt(1)) {
					case 'M':
						switch(tokens[1].charAt(2)) {
							case'G':
								int size=Integer.parseInt(tokens[3]);
								// The image bytes follow the line directly on the stream,
								// tokens[3] of them, and are stored under the name in tokens[2]. A
								// read error only skips the store.
								try {
									byte[] img=readBytes(inputStream,size);
									galmeVia_2.recordStore.writeFile(tokens[2],img);
								}
								catch(IOException e) {
									break;
								}
								break;
						}
						break;
					case 'L':
						switch(tokens[1].charAt(2)) {
							case'N':
								MainCanvas.instance.tabsPage.contactList.updateItem(Integer.parseInt(tokens[3]),tokens[2],decodeUrl(tokens[4]),Integer.parseInt(tokens[5]));
								galmeVia_2.repaintMain();
								break;
						}
						break;
				}
				break;
			case 'L':
				switch (tokens[1].charAt(1)) {
					case 'S':
						switch(tokens[1].charAt(2)) {
							case'G':
								galmeVia_2.addContactGroup(decodeUrl(tokens[2]), Integer.parseInt(tokens[3]));
								galmeVia_2.repaintMain();
								break;
							case'T':
								galmeVia_2.addContact(tokens[3],decodeUrl(tokens[4]),"FLN",Integer.parseInt(tokens[2]),Integer.parseInt(tokens[5]),Integer.parseInt(tokens[6]));
								galmeVia_2.repaintMain();
								break;


						}
						break;
				}
				break;
			case 'M':
				switch (tokens[1].charAt(1)) {
					case 'S':
						switch(tokens[1].charAt(2)) {
							case'G':
								galmeVia_2.showMessageFrom(Integer.parseInt(tokens[0]),(line.substring(tokens[0].length()+1+tokens[1].length()+1+tokens[2].length()+1,line.length())));
								break;
						}
						break;
				}
				break;
			case 'O':
				switch (tokens[1].charAt(1)) {
					case 'U':
						switch(tokens[1].charAt(2)) {
							// OTH ends the session without reconnecting. Any other OUT reconnects
							// only when auto-connect is checked.
							case'T':
								if(tokens.length>2&&tokens[2].equals("OTH"))
									disconnect(LanguageManager.getString("baskaOturumAcildi"),false);
								else
									disconnect(LanguageManager.getString("sunucuBaglantisiKoptu"),MainCanvas.instance.chatSettingsPage.generalTab.autoConnect.checked);
								break;
						}
						break;
				}
				break;
			case 'P':
				switch (tokens[1].charAt(1)) {
					case 'N':
						switch(tokens[1].charAt(2)) {
							// Server pings are answered with QNG.
							case'G':
									sendRaw("0 QNG\r\n");
								break;
						}
						break;
				}
				break;
			case 'R':
				switch (tokens[1].charAt(1)) {
					case 'E':
						switch(tokens[1].charAt(2)) {
							case'A':
								MainCanvas.instance.tabsPage.headerLabel.setText(decodeUrl(tokens[2]));
								displayName=decodeUrl(tokens[2]);
								break;
							// Type 0 sets the background image, requests it with IMG when it is
							// not stored yet, and starts the ad timer with the sent delay and
							// interval. Type 1 shows the text as a message.
							case'K':
								if(tokens[2].compareTo("0")==0)
								{
									MainCanvas.backgroundPath="local:"+decodeUrl(tokens[3]);
									if(!RecordFileStore.exists(decodeUrl(tokens[3])))
										sendRaw("0 IMG "+decodeUrl(tokens[3])+"\r\n");
									scheduleAd(Integer.parseInt(tokens[4]),Integer.parseInt(tokens[5]));
								}
								else
								if(tokens[2].compareTo("1")==0)
								{
									//Gelen mesaji goster.
									galmeVia_2.showMessage(decodeUrl(tokens[3]));

								}
								break;
							case'M':
								MainCanvas.instance.tabsPage.contactList.removeItemStatus(Integer.parseInt(tokens[3]),tokens[2]);
								galmeVia_2.repaintMain();
								break;
						}
						break;
				}
				break;
			case 'S':
				switch (tokens[1].charAt(1)) {
					case 'Y':
						switch(tokens[1].charAt(2)) {
							case'S':
								galmeVia_2.showScreenWithBack(decodeUrl(tokens[2]),MainCanvas.instance.tabsPage);
								break;
						}
						break;
				}
				break;
			case 'T':
				switch (tokens[1].charAt(1)) {
					case 'Y':
						switch(tokens[1].charAt(2)) {
							case'P':
								MainCanvas.instance.tabsPage.contactList.flashItem(Integer.parseInt(tokens[0]));
								break;
						}
						break;
				}
				break;
		}
	}

	public void disconnect(String errorString,boolean recon)
	{
		// Only the first call after connect acts; later calls from other threads return at once.
		if(closed)
		return;
		closed=true;
		try {
			pingTimer.cancel();
			adTimer.cancel();
			if (inputStream != null) {

				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
			if (socket != null) {
				socket.close();
			}
			stopped=true;
			reconnect=recon;
			// An empty message closes without a dialog, which the login and version paths use
			// before showing their own.
			if(!errorString.equals(""))
			MainCanvas.instance.alertPage.showDialog(errorString,MainCanvas.instance.loginPage,LanguageManager.getString("tamam"),"");

		} catch (IOException e) {
			//Ignored
		}
	}
	public void addContact(String userName)
	{
		sendRaw("0 ADD "+userName+"\r\n");
	}
	public void removeContact(int userId)
	{
		sendRaw("0 REM "+userId+"\r\n");
	}
	public void changeDisplayName(String name)
	{
		// Null, empty or unchanged names send nothing, and the name is stored before it is sent.
		if(name==null||name.compareTo("")==0 ||displayName.compareTo(name) == 0)
			return;
		displayName=name;
		sendRaw("0 REA "+name+"\r\n");
	}
	public void sendTyping(boolean typing)
	{
		if(typing)
			sendRaw("0 TYP 1\r\n");
		else
			sendRaw("0 TYP 0\r\n");
	}
	public void logout()
	{
		sendRaw("0 OUT\r\n");
		disconnect(LanguageManager.getString("izninizleBaglantiSonlandirildi"),false);
	}
	public void sendProfile(String nick,String gender,String city,int age,int hasImage,String imageUrl,String country, String intro)
	{
		sendRaw("0 FST "+encodeUrl(nick)+" "+gender+" "+city+" "+age+" "+hasImage+" "+encodeUrl(imageUrl)+" "+country+" "+encodeUrl(intro)+"\r\n");
	}
	public void sendFriendSearch(String gender,String city,String country,String ageRange,int hasPhoto,int page)
	{
		sendRaw("0 FSE "+gender+" "+city+" "+ageRange+" "+page+" "+country+" "+hasPhoto+"\r\n");
	}

	
	public void toggleBlock(int contactId)
	{
		sendRaw("0 CBL "+contactId+"\r\n");
	}
	public void changeStatus(String newStatus)
	{
		// When the status is unchanged, nothing is sent and the field is left as it is.
		if(!status.equals(newStatus))
			sendRaw("0 CHG "+newStatus+"\r\n");
		else
			return;
		status=newStatus;
	}
	public void uploadImage(String localImagePath,byte[] data,ValueListener completeListener)
	{
		// Does nothing until connect has created the uploader on a this-server XFR reply.
		if(imageUploader==null)
			return;
		imageUploader.enqueue(userName,localImagePath,"image",data,completeListener);
	}
	public void uploadProfile(byte[] data,ValueListener completeListener)
	{
		if(imageUploader==null)
			return;
		// The current time in milliseconds names the profile upload.
		imageUploader.enqueue(userName,""+System.currentTimeMillis(),"profile",data,completeListener);
	}

	private boolean connect()
	{
		// Flags are reset so that disconnect acts again for this attempt.
		galmeVia_2.clearSession();
		stopped=false;
		closed=false;
		try {

				if(stopped)
				{
					MainCanvas.instance.setCurrentPage(MainCanvas.instance.loginPage);
					return false;
				}

				//Connect to the server
				boolean isThisServer=false;
				String temp=serverAddress;
				String lang = null;
				// Each server greets with SKY, takes the key line and answers with XFR. When the
				// second XFR token starts with this, the session stays here. Otherwise that token
				// is the next host to open, the third sets the languages, and the socket is closed
				// before looping.
				while(!isThisServer)
				{
					socket = (SocketConnection)Connector.open("socket://"+temp);

					inputStream = socket.openDataInputStream();
					outputStream = socket.openDataOutputStream();
					
					temp= readLine(inputStream).trim();
					if(temp.compareTo("SKY")!=0)
					return false;
					sendRaw("This is key\r\n");

					temp=readLine(inputStream).trim();
					if(!temp.startsWith("XFR"))
					return false;
					String[] server=splitLine(temp,' ');
					temp=server[1];
					
					if(temp.startsWith("this"))
					{
						isThisServer=true;
						currentServer=server[2];
						imageUploader=new FileUploader(currentServer);
					}
					else
					{
						lang=server[2];
						LanguageManager.setLanguages(lang);
						inputStream.close();
						outputStream.close();
						socket.close();
					}
				}

				// Send client information
				sendRaw("CON "+userName+" "+password+" "+status+" "+listFilter+" "+galmeVia_2.installId+" "+encodeUrl(galmeVia_2.platformInfo)+" "+encodeUrl(galmeVia_2.versionString)+" "+galmeVia_2.locale+" "+statusCode+" "+"\r\n");
				//Read the server version
				temp = readLine(inputStream).trim();
				// VER 1 text shows the text with a back key to the main tabs and carries on. VER 2
				// text shows it with a back key to login and ends the session. The text starts at
				// index 6.
				if (temp.startsWith("VER")) {
					if(temp.charAt(4)=='1')
						galmeVia_2.showScreenWithBack(temp.substring(6),MainCanvas.instance.tabsPage);
					else if(temp.charAt(4)=='2'){
						galmeVia_2.showScreenWithBack(temp.substring(6),MainCanvas.instance.loginPage);
						disconnect("",false);
					}
				}

				temp = readLine(inputStream).trim();
				System.out.println(temp);
				if(temp.compareTo("OK")==0)
				{
					// A VER 1 notice stays in front; its back key leads to the main screen.
					if(MainCanvas.instance.currentPage!=MainCanvas.instance.alertPage)
					MainCanvas.instance.setCurrentPage(MainCanvas.instance.tabsPage);
					MainCanvas.instance.loginPage.removeLogin();
					// The ping timer starts only after OK. REK asks for the ad or notice, and
					// readLoop then holds this thread until the connection drops.
					pingTimer.start(timeoutMillis,timeoutMillis,this);
					sendRaw("0 REK\r\n");
					readLoop();
					//ayrildi.

				}
				else if(temp.compareTo("WRG")==0)
				{
					disconnect("",false);
					MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("yanlisKullaniciAdi"),MainCanvas.instance.loginPage,LanguageManager.getString("geri"),"");
					return true;
				}
				else{
					disconnect("",false);
					MainCanvas.instance.alertPage.showDialog(LanguageManager.getString("oturumAcilmadi")+" : "+temp,MainCanvas.instance.loginPage,LanguageManager.getString("geri"),"");

				}
				
			
		} catch (ConnectionNotFoundException e) {
			disconnect(LanguageManager.getString("baglantiYok")+"\nConnectionNotFoundException: \n"+e.getMessage(),false);
			System.out.println("Serverdan oturum acilirken hata olustu: "+e.getMessage());
		} catch (IOException e) {
			disconnect(LanguageManager.getString("baglantiYok")+"\n"+e.getMessage(),false);
		}catch (java.lang.SecurityException e) {
			disconnect(LanguageManager.getString("erisimIzniUyarisi"),false);
		}
		return true;
	}
	public String userName;
	private String password;
	private String listFilter;
	private String status;
	private int statusCode;
	/**
	 * Used as both the ping delay and the ping period: 90 seconds.
	 */
	private int timeoutMillis=90*1000;
	public void requestFriendList() {
		sendRaw("0 FRE\r\n");

	}
	public void requestContactList()
	{
		listFilter="ALL";
		sendRaw("0 GLT\r\n");
	}
	/**
	 * Stores the credentials and wakes run. Being synchronized on the same monitor, it can only
	 * enter while run is in wait, so it blocks for as long as run is inside connect.
	 */
	public synchronized void login(String userName, String password, String status, String listFilter,boolean available) {
		this.userName = userName;
		this.password = password;
		this.status = status;

		this.listFilter=listFilter;
		if(available)
		statusCode=1;
		else
			statusCode=0;
		this.notify();
	}

	private void sendRaw(String command) {
		try
		{
			System.out.println(command);
			byte[] data = command.getBytes("UTF-8");
			// Every send other than a ping calls start on the ping timer again with the full
			// timeout.
			if(command.startsWith("0 PNG")==false)
				pingTimer.start(timeoutMillis,timeoutMillis, this);
	
			// Locked on the stream because timer callbacks, the reader thread and UI calls all
			// send.
			synchronized (this.outputStream) {
				this.outputStream.write(data);
				this.outputStream.flush();
			}
			MainCanvas.instance.tabsPage.addBytesUsed(data.length);

		} catch (IOException e) {
			// A failed write ends the session and reconnects only if auto-connect is checked.
			disconnect(LanguageManager.getString("baglantiHatasiOlustu"),MainCanvas.instance.chatSettingsPage.generalTab.autoConnect.checked);
		}
	}
	public void onTimer(int id)
	{
		// The ping timer sends a keep-alive; the ad timer asks for the next REK reply.
		if(id==pingTimer.id)
		{
			sendRaw("0 PNG\r\n");
		}
		else if(id==adTimer.id)
		{
			sendRaw("0 REK\r\n");
		}
	}
	public void sendMessage(int sockId,String message)
	{
		String msg;
		// The length is the UTF-8 byte count, so the server can read the body exactly, and the
		// body follows the header with no terminator. For 3 and hi this sends 3 MSG 2, a space,
		// CRLF, then hi.
		try{msg=sockId+" MSG "+message.getBytes("UTF-8").length+" \r\n"+message;}
		catch(UnsupportedEncodingException e){msg=sockId+" MSG "+message.length()+" \r\n"+message;}

		sendRaw(msg);
	}
	private static String[] splitLine(String str, char delimiter)
	{
		// Counts delimiters to size the array, then cuts at each one in turn. Two adjacent
		// delimiters yield an empty token between them, and a line with no delimiter gives one
		// token.
		int arrSize = 0;
		int lastOccurance = 0;
		String[] splitArray = null;

		str = str.trim();

		for(int i=0;i<str.length();i++)
		{
			if(str.charAt(i)==delimiter)
			arrSize++;
		}

		arrSize++;
		splitArray = new String[arrSize];

		for(int i=0;i<arrSize-1;i++)
		{
			lastOccurance =str.indexOf(delimiter);
			splitArray[i] = str.substring(0,lastOccurance);
			str = str.substring(lastOccurance+1,str.length());
		}

		splitArray[arrSize-1] = str;
		return splitArray;
	}
	private void readLoop()
	{
		String line = null;
		boolean connected = true;
		while (connected) {
			try {
				line = readLine(inputStream).trim();
				String[] lineTokens=splitLine(line,' ');
				// A line such as 7 MSG 5 is followed by a 5-byte body, which is read here and
				// appended after a space. Lines with fewer than two tokens throw
				// IndexOutOfBoundsException and end the loop. This includes the blank result at
				// end of stream.
				if(lineTokens[1].compareTo("MSG")==0)
				{
					int msgSize=Integer.parseInt(lineTokens[2]);
					line+=" "+readString(inputStream,msgSize).trim();
				}
				handleServerLine(line);
			} catch (IOException e) {
				connected = false;
				disconnect(LanguageManager.getString("baglantiKoptu"),MainCanvas.instance.chatSettingsPage.generalTab.autoConnect.checked);
			}
			catch (IndexOutOfBoundsException e) {
				connected = false;
				disconnect(LanguageManager.getString("baglantiKoptu"),MainCanvas.instance.chatSettingsPage.generalTab.autoConnect.checked);
			}
			catch (NumberFormatException e) {
				connected = false;
				disconnect(LanguageManager.getString("baglantiKoptu"),MainCanvas.instance.chatSettingsPage.generalTab.autoConnect.checked);
			}
		}
	}
	private static byte[] readBytes(InputStream inputStream,int length)throws IOException{
		// Reads one byte at a time until length bytes are taken, so it blocks until the whole body
		// has arrived. The count is added to the usage tally.
		byte[] result = new byte[length];
		try{
			for(int i=0; i<length; i++)
				result[i]=(byte)inputStream.read();
			MainCanvas.instance.tabsPage.addBytesUsed(length);
		}catch(IOException e){
			throw e;
		}
		return result;
		
	}
	private static String readLine(InputStream inputStream)throws IOException {
		// Reads up to a line feed or end of stream into a fixed buffer. The carriage return and
		// the unused zero bytes of the buffer stay in the string, which is why every caller trims
		// the result.
		byte[] temp = new byte[1024];
		int counter = 0;
		int newLine=10;
		try{
			while (true) {
				int read=inputStream.read();
				if(read !=newLine && read!=-1)
					temp[counter++] = (byte)read;
				else
					break;
			}
			MainCanvas.instance.tabsPage.addBytesUsed(counter);
		}catch(IOException e){
			throw e;
		}
		try{
		return new String(temp, "UTF-8");
		} catch (Exception e) {
            return new String(temp);
        }
	}
	private String readString(InputStream inputStream,int length)throws IOException
	{
		byte[] temp = readBytes(inputStream,length);
		try {
            return new String(temp, "UTF-8");
        } catch (Exception e) {
            return new String(temp);
        }
	}
	private static String replaceAll(String text, String target, String replacement)
    {
        String result = text;
        // The search restarts from the beginning after each replacement.
        for(int i = 0; (i = result.indexOf(target)) != -1;)
            result = result.substring(0, i) + replacement + result.substring(i + target.length(), result.length());
        return result;
    }
	/**
	 * Loops forever: it waits for a login notify, or up to five seconds when reconnect is set,
	 * then connects. connect returns only when the session ends. Exceptions from wait are dropped
	 * so the loop keeps running.
	 */
	public synchronized void run() {
		while (true) {
			try {
				if (this.reconnect) {
					this.wait(5 * 1000);
					this.reconnect = false;
					MainCanvas.instance.loadingPage.showMessage(LanguageManager.getString("yenidenBaglantiDeneniyor"));
				} else
					this.wait();
			} catch (Exception e) {
			}
			connect();
		}
	}
	private void scheduleAd(int delay, int interval) {
		this.adTimer.start(delay, interval, this);
	}
	public MessengerClient()
	{
		// The JAD attribute Chat-Server, where set, points the client at another server.
		if (galmeVia_2.instance.getAppProperty("Chat-Server") != null)
			serverAddress = galmeVia_2.instance.getAppProperty("Chat-Server");
	}
	public static String decodeUrl(String value) {
		// Plus becomes space before percent decoding, so an encoded %2B survives as a plus. The
		// &amp; step reverses how encodeUrl writes ampersands.
		value = MessengerClient.replaceAll(value, "+", " ");
		value = MessengerClient.replaceAll(value, "&amp;", "&");
		String result = value.trim();
		int pos = -1;
		// The search resumes one past the decoded character, so a decoded percent sign is not read
		// again. A pair that is not hex is skipped.
		while (pos < result.length() && (pos = result.indexOf("%", pos + 1))!=-1 ) {
			// A percent sign without two hex digits after it stays as it is.
			if (pos + 3 > result.length())
				break;
			String hex = result.substring(pos + 1, pos + 3);
			char ch;
			try {
				ch = (char) Integer.parseInt(hex, 16);
			} catch (NumberFormatException e) {
				continue;
			}
			if (pos + 3 < result.length()) {
				result = result.substring(0, pos) + ch + result.substring(pos + 3, result.length());
			}
			else {
				result = result.substring(0, pos) + ch;
			}
		}
		// Two-character sequences, produced when the UTF-8 bytes of some letters are read one byte
		// per character, are folded back into the single letter.
		result=MessengerClient.replaceAll(result, "\u00c3\u00bc", "\u00fc");
		result=MessengerClient.replaceAll(result, "\u00c3\u00b6", "\u00f6");
		result=MessengerClient.replaceAll(result, "\u00c3\u00a7", "\u00e7");

		result=MessengerClient.replaceAll(result, "\u00c4\u00b1", "\u0131");
		result=MessengerClient.replaceAll(result, "\u00c4\u00b0", "\u0130");

		System.out.println(result);
		return result;
	}
	public static String encodeUrl(String value) {
		// Only ampersands and spaces are encoded, matching decodeUrl. Null is returned as null.
		if (value == null) {
			return value;
		}
		StringBuffer result = new StringBuffer(value.length() * 3);
		try {
			for (int i = 0; i < value.length(); i++) {
				char ch = value.charAt(i);
				if (ch == '&') {
					result.append("&amp;");
				}
				else if (ch == ' ') {
					result.append('+');
				}
				else {
					result.append(ch);
				}
			}
		} catch (Exception e) {
			return null;
		}
		return result.toString();
	}
}
