package it.tallenex.aslib.sqlite;

/**
 * Classe Generica DataObject che serve per modellare gli oggetti da scrivere nel database
 * come colonna 
 *
 */

public class DataObject {

	/**
	 * Stays null until setValue; getUpdateCommand skips columns whose value is null.
	 */
	private Object _value;
	private DataObjectHelper.DataType _dataType;
	private String _colName;
	/**
	 * A primary key column is declared autoincrement in CREATE TABLE and left out of INSERT
	 * statements.
	 */
	private boolean _isPrimaryKey;
	
	
	/**
	 * Costruttore
	 * @param dataType tipo di dato
	 * @param isPrimaryKey is primary key colonna?
	 * @param colName nome colonna
	 */
	
	public DataObject(DataObjectHelper.DataType dataType,boolean isPrimaryKey,String colName){
		_dataType=dataType;
		_isPrimaryKey=isPrimaryKey;
		_colName=colName;
	}
	
	/**
	 * Costruttore
	 * non è primary key
	 * @param dataType tipo di dato
	 * @param colName nome colonna
	 */
	
	public DataObject(DataObjectHelper.DataType dataType,String colName){
		_dataType=dataType;
		_isPrimaryKey=false;
		_colName=colName;
	}
	
	/**
	 * Set Value 
	 */
	
	public void setValue(Object value){
		// The value is not checked against _dataType. Insert and update write it as String.valueOf
		// text.
		_value=value;
	}
	
	/**
	 * Get Value
	 * @return privato _value dell'oggetto
	 */
	
	public Object getValue(){
		return _value;
	}
	
	/**
	 * get isPrimaryKey
	 * @return true se è primary key
	 */
	
	public boolean isPrimaryKey(){
		return _isPrimaryKey;
	}
	
	/**
	 * get Data Type
	 */
	
	public DataObjectHelper.DataType getDataType(){
		return _dataType;
	}
	
	/**
	 * get Column Name
	 */
	
	public String getColumnName(){
		return _colName;
	}
}
