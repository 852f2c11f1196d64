package it.tallenex.aslib.sqlite;

/**
 * Helper per la classe dataobject
 *
 */


public class DataObjectHelper {



	
	/**
	 * Ritorna la definizione SQL della colonna in base al tipo di dato
	 * @param dataObject colonna da convertire
	 * @return stringa con nome e tipo della colonna
	 */
	
	public static String getCommandByType(DataObject dataObject){
		// With a null data type no branch matches, so the result is empty or only the primary key
		// suffix.
		String result="";
		
		if(dataObject.getDataType()==DataType.Long){
			// Each fragment starts and ends with a space, so callers can join fragments with plain
			// commas.
			result=String.format(" %s real ",dataObject.getColumnName());
		}
		else if(dataObject.getDataType()==DataType.Boolean){
			result=String.format(" %s smartint ",dataObject.getColumnName());
		}
		else if(dataObject.getDataType()==DataType.String){
			result=String.format(" %s varchar(30) ",dataObject.getColumnName());
		}
		else if (dataObject.getDataType()==DataType.Text) {
			result=String.format(" %s text ",dataObject.getColumnName());
		}
		else if (dataObject.getDataType()==DataType.Integer) {
			result=String.format(" %s integer ",dataObject.getColumnName());
		}
		
		if(dataObject.isPrimaryKey()){
			// For example " id integer  primary key autoincrement ". SQLite accepts autoincrement
			// only on an integer primary key.
			result=result+" primary key autoincrement ";
		}
		
		return result;
	}

	 public enum DataType {
	        Long, String, Boolean,Text,Integer
	    }
}
