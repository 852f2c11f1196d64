package it.tallenex.aslib.sqlite;

import android.util.Log;

import java.util.List;

/**
 * Classe che ritorna le query generiche per essere utilizzate come stringa da passare a sqLite
 *
 */

public class QueryCaster {

	private String _currentDBName="";
	
	private static QueryCaster _istance;
	
	/**
	 * Created lazily on first call, with no locking.
	 */
	public static QueryCaster getIstance(){
		if(_istance==null){
			_istance=new QueryCaster();
		}
		
		return _istance;
	}
	
	private QueryCaster(){
	}
	
	
	
	public String getCurrentDBName(){
		return _currentDBName; 
	}
	
	
	/**
	 * Query per creare il comando di una tabella
	 * @param tableName nome della tabella da creare
	 * @param keys lista di oggetti DataObject con lista delle colonne e tipologia
	 * @return stringa query
	 */
	public String getCreateTableCommand(String tableName,List<DataObject> keys){
		
		String command="CREATE TABLE "+tableName+" ( ";
		
		for(DataObject dataObject:keys){
			command+=DataObjectHelper.getCommandByType(dataObject)+",";
		}
		
		// Cuts the last trailing comma, so "( a integer , b text ," becomes "( a integer , b text
		// );". With an empty list there is no comma and substring throws
		// StringIndexOutOfBoundsException.
		command=command.substring(0, command.lastIndexOf(','))+" );";
		
		logQuery(command);
		return command;
		
	}
	
	/**
	 * Query generica per inserire del dato ad una tabella
	 * @param tableName nome tabella 
	 * @param keys lista di Dataobject ovvero il valore delle colonne
	 * @return stringa query
	 */
	
	public String getInsertCommand(String tableName,List<DataObject> keys){
		String command="INSERT INTO "+tableName+" ( ";

		for(DataObject dataObject:keys){
			
			if(dataObject.isPrimaryKey()){
				continue;
			}
			
			// Column names go inside double quotes as SQL identifiers.
			command+="\""+dataObject.getColumnName()+"\",";
		}
		
		// This also throws if every column is a primary key, because no comma was added.
		command=command.substring(0, command.lastIndexOf(','))+" ) ";
		
		command+=" VALUES ( ";
		for(DataObject dataObject:keys){		
			if(dataObject.isPrimaryKey()){
				continue;
			}
			
			// Only String and Text values are quoted and escaped. Other types are written as their
			// toString, so a null value becomes SQL null.
			if(dataObject.getDataType()==DataObjectHelper.DataType.String || dataObject.getDataType()==DataObjectHelper.DataType.Text){
				command+="\""+escapeValue(dataObject.getValue())+"\",";
			}
			else{
				command+=dataObject.getValue()+",";
			}
		}

		command=command.substring(0, command.lastIndexOf(','))+" );";
		logQuery(command);
		return command;
	}
	
	/**
	 * Query generica per aggiornare il contenuto di una riga in db
	 * @param tableName nome tabella
	 * @param keys lista di Dataobject con i nuovi valori
	 * @param condition condizione WHERE
	 * @return stringa query
	 */
	
	public String getUpdateCommand(String tableName,List<DataObject> keys,String condition){
		String command="UPDATE "+tableName+" SET ";
		
		for(DataObject dataObject:keys){
			// Null values are skipped, so those columns keep their stored contents. Every other
			// value is quoted as text whatever its type. If all values are null, substring throws.
			if(dataObject.getValue()==null){
				continue;
			}
			command+=String.format("%s=\"%s\",",dataObject.getColumnName(),escapeValue(dataObject.getValue()));
		}
		command=command.substring(0, command.lastIndexOf(',')) ;
		command+=" WHERE "+condition;
		logQuery(command);
		return command;
	}
	
	public String deleteQuery(String tableName,String condition){
		String query="DELETE FROM "+ tableName+" WHERE "+condition;
		logQuery(query);
		return query;
	}
	
	
	
	public String getQuery_SelectAll(String tableName){
		String _query_SelectAll="SELECT * FROM "+ tableName;
		logQuery(_query_SelectAll);
		return _query_SelectAll;
	}

	/**
	 * Raddoppia le virgolette per poter inserire il valore tra virgolette nella query
	 */
	private String escapeValue(Object value){
		// a"b becomes a""b. A null value becomes the four-letter text null.
		return String.valueOf(value).replace("\"","\"\"");
	}

	private void logQuery(String query){
		Log.d("QUERYCASTER",query);
	}
}
