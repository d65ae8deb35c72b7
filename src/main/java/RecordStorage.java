/*
 * Persists one int in a named record store: saveMisNo encodes it with DataOutputStream.writeInt
 * and writes it as record 1, and loadMisNo decodes it back, returning 0 when the store has no
 * records. Each of the three methods opens the store with create set to true and closes it before
 * returning, so no handle stays open between calls and a missing store is created on first use.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

public class RecordStorage {
    RecordStore recordStore;
    String storeName = "xueguang12";
    int lastMisNo = -1;

    public RecordStorage() {
        recordStore = null;
    }

    public void saveMisNo(int misNo) {

        // Open record store
        try{
            // A failure to open is only printed; the later calls then fail inside their own try
            // blocks.
            recordStore = RecordStore.openRecordStore(storeName, true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        // Encode first record
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try{
            System.out.println("一共有"+recordStore.getNumRecords()+"条记录");
            System.out.println("misNo======="+misNo);

            dos.writeInt(misNo);
        }
        catch(Exception e){
        }
        byte[] record = bos.toByteArray();

        // Close streams
        try{
            bos.close();
            dos.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }


        //Write to record storage
        try{
            // An empty store gets its first record through addRecord, which in RMS receives ID 1;
            // later saves overwrite that ID.
            if( recordStore.getNumRecords() == 0 )
                recordStore.addRecord(record, 0, record.length);
            else
                recordStore.setRecord(1, record, 0, record.length);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        //Close record store
        try{
            recordStore.closeRecordStore();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public int loadMisNo() {

        int misNo = 0;

        // Open record store
        try{
            recordStore = RecordStore.openRecordStore(storeName, true);
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // Read first record
        try{
            // Any failure here, including a store that could not be opened, is swallowed and
            // leaves misNo at 0.
            if (recordStore.getNumRecords() > 0) {
                byte[] recData = recordStore.getRecord(1);

                //Create input streams
                ByteArrayInputStream bis = new ByteArrayInputStream(recData);
                DataInputStream dis = new DataInputStream(bis);

                // Read data
                try{
                    misNo = dis.readInt();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }

                // Close streams
                try{
                    dis.close();
                    bis.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        catch(Exception e){
        }

        //Close record store
        try{
            recordStore.closeRecordStore();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // return result
        return misNo;
    }

    /**
     * Reports true only when the store opens and holds no records; it reports false when records
     * exist or opening fails.
     */
    public boolean isEmpty(){
        try{
            recordStore = RecordStore.openRecordStore(storeName, true);
            if (recordStore.getNumRecords() == 0){
                recordStore.closeRecordStore();
                return true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        try{
            recordStore.closeRecordStore();
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return false;
    }
}
