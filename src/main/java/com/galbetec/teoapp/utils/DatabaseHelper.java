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
        super(context, DATABASE_NAME, (SQLiteDatabase.CursorFactory) null, 10);
        this.context = context;
    }

    public void loadDB(SQLiteDatabase sQLiteDatabase, int i) {
        Document document;
        NodeList nodeList = null;
        InputStream openRawResource = this.context.getResources().openRawResource(i);
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(openRawResource, null);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            document = null;
        } catch (SAXException e2) {
            e2.printStackTrace();
            document = null;
        } catch (IOException e3) {
            Log.d("ssfd", e3.toString());
            e3.printStackTrace();
            document = null;
        }
        try {
            openRawResource.close();
        } catch (IOException e4) {
            e4.printStackTrace();
        }
        if (document != null) {
            nodeList = document.getElementsByTagName("statement");
        }
        for (int i2 = 0; i2 < nodeList.getLength(); i2++) {
            sQLiteDatabase.execSQL(nodeList.item(i2).getChildNodes().item(0).getNodeValue());
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        loadDB(sQLiteDatabase, R.raw.questions_ar);
        loadDB(sQLiteDatabase, R.raw.questions_ar2);
        loadDB(sQLiteDatabase, R.raw.questions_en);
        loadDB(sQLiteDatabase, R.raw.questions_es);
        loadDB(sQLiteDatabase, R.raw.questions_fr);
        loadDB(sQLiteDatabase, R.raw.questions_iw);
        loadDB(sQLiteDatabase, R.raw.questions_iw2);
        loadDB(sQLiteDatabase, R.raw.questions_ru);
        loadDB(sQLiteDatabase, R.raw.questions_ru2);
        loadDB(sQLiteDatabase, R.raw.tamrurs);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS `questions`");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS `questions_ar`");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS `questions_en`");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS `questions_fr`");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS `questions_iw`");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS `questions_ru`");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS `questions_es`");
        sQLiteDatabase.execSQL("DROP TABLE IF EXISTS `tamrurs`");
        onCreate(sQLiteDatabase);
    }
}
