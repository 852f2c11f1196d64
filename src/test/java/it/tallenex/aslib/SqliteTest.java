/*
 * Tests a table made from a DataObject list: QueryCaster writes the CREATE, INSERT, UPDATE, DELETE
 * and SELECT text, and SQLiteHelper runs it on the app database. The first test inserts two rows,
 * updates one, deletes the other, checks the surviving columns, drops the table and copies the
 * database file to external storage. The second test pins the exact INSERT text, including its
 * quoting rules.
 */
package it.tallenex.aslib;

import android.database.Cursor;
import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import it.tallenex.AppTestBase;
import it.tallenex.aslib.sqlite.DataObject;
import it.tallenex.aslib.sqlite.DataObjectHelper.DataType;
import it.tallenex.aslib.sqlite.QueryCaster;
import it.tallenex.aslib.sqlite.SQLiteHelper;
import it.tallenex.aslib.sqlite.SQLiteobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** aslib's SQLite helper and the commands that QueryCaster makes from DataObjects. */
public class SqliteTest extends AppTestBase {

    /** A row of the comments table. */
    static class Comment extends SQLiteobject {
        /**
         * The id column is flagged true and is left out of INSERT, as the expected INSERT text
         * shows; the other four columns take the given values, with author always "Ann".
         */
        Comment(String text, Long when, Boolean read) {
            getDataObjectList().addAll(Arrays.asList(
                    new DataObject(DataType.Integer, true, "id"),
                    new DataObject(DataType.String, "author"),
                    new DataObject(DataType.Text, "text"),
                    new DataObject(DataType.Long, "posted"),
                    new DataObject(DataType.Boolean, "read")));
            // getDataObjectList(name) returns that column's DataObject, or null for an unknown
            // name.
            getDataObjectList("author").setValue("Ann");
            getDataObjectList("text").setValue(text);
            getDataObjectList("posted").setValue(when);
            getDataObjectList("read").setValue(read);
        }
    }

    @Test
    public void createInsertUpdateSelectDeleteAndCopy() throws Exception {
        SQLiteHelper db = new SQLiteHelper(app);
        QueryCaster sql = QueryCaster.getIstance();
        // The embedded double quotes test that text values are escaped correctly.
        Comment comment = new Comment("say \"hi\"", 5L, true);
        assertNull(comment.getDataObjectList("missing"));

        db.execSQL(sql.getCreateTableCommand("comments", comment.getDataObjectList()));
        db.execSQL(sql.getInsertCommand("comments", comment.getDataObjectList()));
        // Two rows go in, and SQLite numbers them 1 and 2.
        db.execSQL(sql.getInsertCommand("comments", new Comment("second", 6L, false).getDataObjectList()));

        Comment change = new Comment("edited", null, null);
        change.getDataObjectList("author").setValue(null);
        // subList(1, 5) skips id; the null author, posted and read are not written, since the row
        // keeps "Ann", 5 and 1 afterwards, while text changes to "edited".
        db.execSQL(sql.getUpdateCommand("comments", change.getDataObjectList().subList(1, 5), "posted=5"));
        // The second row (posted 6) is deleted, so exactly one row remains.
        db.execSQL(sql.deleteQuery("comments", "posted=6"));

        try (Cursor rows = db.getDatabase().rawQuery(sql.getQuery_SelectAll("comments"), null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals(1, rows.getInt(rows.getColumnIndex("id")));
            assertEquals("Ann", rows.getString(rows.getColumnIndex("author")));
            assertEquals("edited", rows.getString(rows.getColumnIndex("text")));
            assertEquals(5, rows.getLong(rows.getColumnIndex("posted")));
            // The Boolean true is stored as 1.
            assertEquals(1, rows.getInt(rows.getColumnIndex("read")));
        }
        db.dropTableSQL("comments");
        // The table name no longer appears in sqlite_master once the table is dropped.
        assertFalse(db.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name=?", new String[]{"comments"}).moveToFirst());

        // The database file is copied to the root of external storage, and the copy must be the
        // same length.
        SQLiteHelper.copyDataBase(app, SQLiteHelper.DATABASE_NAME);
        File copy = new File(Environment.getExternalStorageDirectory(), SQLiteHelper.DATABASE_NAME);
        assertEquals(app.getDatabasePath(SQLiteHelper.DATABASE_NAME).length(), copy.length());
        // getIstance returns the same QueryCaster each time.
        assertSame(sql, QueryCaster.getIstance());
    }

    @Test
    public void insertQuotesTextAndLeavesThePrimaryKeyOut() {
        Comment comment = new Comment("a\"b", 5L, true);
        // Column names are double-quoted, strings are quoted with inner quotes doubled, numbers
        // are bare, and the Boolean is written as true.
        assertEquals("INSERT INTO c ( \"author\",\"text\",\"posted\",\"read\" )  VALUES ( \"Ann\",\"a\"\"b\",5,true );",
                QueryCaster.getIstance().getInsertCommand("c", comment.getDataObjectList()));
    }
}
