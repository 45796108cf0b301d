/*
 * Contract for two-way mapping between an object of type T and one database row.
 */
package com.drabedex.android.listenstory.dbhelper;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DatabaseBuilder<T> {

	public abstract ContentValues deconstruct(T object);
	public abstract T build(Cursor c);

}
