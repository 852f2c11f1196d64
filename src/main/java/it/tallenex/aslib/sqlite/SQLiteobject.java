package it.tallenex.aslib.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Generico SqliteOBject per allineamento con i database in sqlite
 *
 */

public class SQLiteobject {
	/**
	 * lista di DataObject
	 */
	protected List<DataObject> _doList;
	
	/**
	 * get Lista
	 */
	public List<DataObject> getDataObjectList(){
		if(_doList==null){
			_doList=new ArrayList<DataObject>();
		}
		return _doList;
	}
	
	/**
	 * get DataObjectByColumnName
	 */
	
	public DataObject getDataObjectList(String columnName){
		
		// Returns the first match, or null.
		for(DataObject dataObject:getDataObjectList()){
			
			if(dataObject.getColumnName().equals(columnName)){
				return dataObject;
			}
		}
		
		return null;
	}
}
