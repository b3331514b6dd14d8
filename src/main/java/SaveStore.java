import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public class SaveStore
{
	// the name of the record store
	private static String storeName = "sanguo2";
	
	// the active instance of the store
	private static RecordStore store;
	
	// provide check for existence of the store
	public static boolean exists()
	{
		try
		{
			// opening without create throws RecordStoreNotFoundException only when the store is
			// absent; any other failure still reports true.
			RecordStore.openRecordStore( storeName, false ).closeRecordStore();
		}
		catch ( RecordStoreNotFoundException e )
		{
			return false;
		}
		catch ( Exception e ) 
		{	}
		return true;
	}
	
	// add new record
	public static void appendRecord( byte[] data )
	{
		try
		{
			store = RecordStore.openRecordStore(storeName, true);
			store.addRecord( data, 0, data.length );
			store.closeRecordStore();
		}
		catch ( Exception exc )
		{
			System.out.println( "[GameRMS.java]save error:" + exc );
		}
	}
	
	// save data into store (first record ONLY)
	public static void saveData( byte[] data)
	{
		try
		{
			// the game keeps one save in record 1; the first append into a new store gets id 1,
			// and later saves overwrite it.
			if ( !exists() )
				appendRecord(data);
			else
			{
				store = RecordStore.openRecordStore(storeName, false);
				store.setRecord( 1, data, 0, data.length );
				store.closeRecordStore();
			}
		}
		catch (Exception exc)
		{
			System.out.println( "[GameRMS.java]save error:" + exc );
		}
	}
	
	// load data from store (first record ONLY)
	public static byte[] loadData()
	{
		// stays null if the store is missing or the read fails.
		byte[] result = null; 
		
		try
		{
			// get the bytes of the first record
			store = RecordStore.openRecordStore(storeName, false);
			result = store.getRecord(1);
			store.closeRecordStore();
		}
		catch (Exception exc)
		{
			System.out.println( "[GameRMS.java]save error:" + exc );
		}
		
		return result;
	}
	

}
