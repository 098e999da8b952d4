package game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import unnamed.SaveRecord;
import unnamed.SaveStore;

public final class RecordUtil {
	
	/**
	 * 存储字符串
	 * @param storeName
	 * @param key
	 * @param value
	 */
	public static void saveString(String storeName, String key, String value){
		SaveStore localRecordStore=new SaveStore(storeName,10);
		
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream dos=new DataOutputStream(bos);
		
		try {
			// Stored as writeUTF bytes so loadString can read them back with readUTF. Encoded
			// values over 65535 bytes throw, and nothing is saved.
			dos.writeUTF(value);
			byte[] buf=bos.toByteArray();
			ByteArrayInputStream bis=new ByteArrayInputStream(buf);
			DataInputStream dis=new DataInputStream(bis);
			SaveRecord sr=new SaveRecord(key,dis);
			// An existing key is updated in place; otherwise a new item is appended.
			if(loadString(storeName,key)!=null){
				for(int i=0;i<localRecordStore.getCount();i++)
				{
					if((localRecordStore.getName(i)).equals(key))
					{
						localRecordStore.updateItem(i, sr);//存档
						break;
					}
				}
			}
			else{
				localRecordStore.addItem(sr);
			}
			
			dos.close();
		    bos.close();
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 读取字符串
	 * @param storeName
	 * @param key
	 * @return 找不到时返回 null
	 */
	public static String loadString(String storeName, String key){
		String utf=null;
	    SaveRecord sr=null;
	    DataInputStream dis=null;
	    ByteArrayInputStream bis=null;
	    SaveStore localRecordStore = new SaveStore(storeName,10);	
	    if(localRecordStore.getCount()>0){
	        // There is no break, so if a key appears more than once the last match wins.
	        for(int i=0;i<localRecordStore.getCount();i++){
	        	sr=localRecordStore.getItem(i);
		        if((localRecordStore.getName(i)).equals(key)){
		        	bis=new ByteArrayInputStream(sr.data);
					dis=new DataInputStream(bis);
					try{
						utf=dis.readUTF();
					}catch(IOException ex){
						ex.printStackTrace();
					}
		        }
	        }
		}
		// Returns null when no item has the key or its data could not be read.
		return utf;
	}
	
	/**
	 * 以逗号分割字符串，返回第 index 个字段
	 * @param str
	 * @param index
	 * @return
	 */
    public static String getCsvField(String str, int index) {
        // Skips index commas, then cuts at the next one. "a,b,c" gives "a", "b" and "c" for 0 to 2
        // and null for 3. A string with no comma starts one field missed, so it gives null for 1.
        int idx = str.indexOf(',');
        int missedField = idx == -1 ? 1 : 0;
        if(index > 0){
        	for (int j = 0; j < index; j++){
            	str = str.substring(idx+1);
            	idx = str.indexOf(',');
            	if(idx == -1){
            		missedField++;
            	}
            }
        }
        if(idx != -1){
        	str = str.substring(0,idx);
        }else if(missedField > 1){
        	return null;
        }
        return str;
    }
}
