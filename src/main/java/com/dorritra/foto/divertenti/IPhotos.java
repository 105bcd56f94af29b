/*
 * Names the database file, the schema version, the table, and the column names qualified by the
 * table.
 */
package com.dorritra.foto.divertenti;

import android.provider.BaseColumns;

public interface IPhotos extends BaseColumns 
{
  String DATABASE_NAME = "photos_2.db";
  int SCHEMA_VERSION = 2;

  String NOME_TABELLA = "foto";
  
  /**
   * Each column is prefixed with the table name, for example foto.categoria.
   */
  final static String _ID   =NOME_TABELLA+"."+BaseColumns._ID;
  final static String CATEGORIA = NOME_TABELLA+".categoria";
  final static String DIRECTORY = NOME_TABELLA+".directory";
  final static String FILE = NOME_TABELLA+".file";
 
  
  public static String[] COLONNE = {
    _ID,
    CATEGORIA,
    DIRECTORY,
    FILE
   
  };
}
