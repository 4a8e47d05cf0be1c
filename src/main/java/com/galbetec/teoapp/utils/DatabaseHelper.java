/*
 * Builds the SQLite database "theory_app" by running SQL statements stored in XML raw resources.
 * Each resource is parsed into a DOM document and the text of every statement element is executed
 * in document order. onCreate loads ten resources in a fixed sequence, and onUpgrade drops the
 * known tables and calls onCreate again, so every version change rebuilds the data from the
 * resources.
 */
package com.galbetec.teoapp.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galbetec.teoapp.lib.R;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "theory_app";
    protected Context context;

    public DatabaseHelper(Context context) {
        // Schema version 10; raising it makes SQLiteOpenHelper call onUpgrade on devices that
        // already have an older database.
        super(context, DATABASE_NAME, null, 10);
        this.context = context;
    }

    /**
     * Each statement element is taken as one complete SQL command, executed through db, which is
     * the database SQLiteOpenHelper passes to onCreate.
     */
    public void loadDB(SQLiteDatabase db, int resourceId) {
        Document document;
        NodeList nodeList = null;
        InputStream stream = this.context.getResources().openRawResource(resourceId);
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream, null);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            document = null;
        } catch (SAXException e) {
            e.printStackTrace();
            document = null;
        } catch (IOException e) {
            Log.d("ssfd", e.toString());
            e.printStackTrace();
            document = null;
        }
        try {
            // The stream is closed after parsing whether the parse succeeded or not.
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (document != null) {
            nodeList = document.getElementsByTagName("statement");
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            // item(0) is the element's first child, expected to be the text node holding the whole
            // command.
            db.execSQL(nodeList.item(i).getChildNodes().item(0).getNodeValue());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        loadDB(db, R.raw.questions_ar);
        loadDB(db, R.raw.questions_ar2);
        loadDB(db, R.raw.questions_en);
        loadDB(db, R.raw.questions_es);
        loadDB(db, R.raw.questions_fr);
        loadDB(db, R.raw.questions_iw);
        loadDB(db, R.raw.questions_iw2);
        loadDB(db, R.raw.questions_ru);
        loadDB(db, R.raw.questions_ru2);
        loadDB(db, R.raw.tamrurs);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are ignored: each upgrade discards these tables and their
        // rows, then recreates everything from the raw resources.
        db.execSQL("DROP TABLE IF EXISTS `questions`");
        db.execSQL("DROP TABLE IF EXISTS `questions_ar`");
        db.execSQL("DROP TABLE IF EXISTS `questions_en`");
        db.execSQL("DROP TABLE IF EXISTS `questions_fr`");
        db.execSQL("DROP TABLE IF EXISTS `questions_iw`");
        db.execSQL("DROP TABLE IF EXISTS `questions_ru`");
        db.execSQL("DROP TABLE IF EXISTS `questions_es`");
        db.execSQL("DROP TABLE IF EXISTS `tamrurs`");
        onCreate(db);
    }
}
