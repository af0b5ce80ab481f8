package com.lge.qmemoplus.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.lge.qmemoplus.database.DataContract;
import com.lge.qmemoplus.database.columns.FavoritePenColumns;
import com.lge.qmemoplus.database.dao.rowmapper.FavoritePenRowMapper;
import com.lge.qmemoplus.database.dao.rowmapper.RowMapper;
import com.lge.qmemoplus.database.entity.FavoritePen;
import com.lge.qmemoplus.database.helper.DatabaseHelper;

import java.util.List;

public class FavoritePenDAO extends SqliteDAO<FavoritePen> {
	public static final Uri INSERT_FAVORITE_URI = Uri.parse("content://com.lge.qmemoplus.favorite.db.insert");

	public FavoritePenDAO(SQLiteOpenHelper dbHelper, String tableName) {
		super(dbHelper);
		this.setTable(tableName);
	}

	public FavoritePenDAO(Context context) {
		this(DatabaseHelper.getInstance(context), FavoritePenColumns.TABLE_NAME);
	}

	/**
	 * Select all the favorite pens
	 *
	 * @return favorite pen list
	 */
	public List<FavoritePen> getFavoritePenList() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT * \n");
		sql.append("FROM " + FavoritePenColumns.TABLE_NAME);
		return rawSelectBy(sql.toString(), null);
	}

	/**
	 * Select the favorite pen of the given position
	 *
	 * @param position - favorite pen position
	 * @return favorite pen data
	 */
	public FavoritePen getFavoritePen(int position) {
		// Looks up the row by position. insertFavoritePen keeps at most one row per position.
		return selectByColumn(FavoritePenColumns.PEN_POSITION, String.valueOf(position));
	}

	/**
	 * Insert the favorite pen data
	 *
	 * @param context  application context
	 * @param pen      favorite pen data
	 * @param position favorite pen position
	 * @return favorite pen key
	 */
	public long insertFavoritePen(Context context, FavoritePen pen, int position) {
		// Observers are notified after the old row at this position is deleted and the new one is
		// inserted. Only type, width, color and alpha are copied from pen, and the position comes
		// from the argument.
		deleteFavoritePen(position);

		FavoritePen favoritePen = new FavoritePen();

		favoritePen.setPenPosition(position);
		favoritePen.setPenType(pen.getPenType());
		favoritePen.setPenWidth(pen.getPenWidth());
		favoritePen.setPenColor(pen.getPenColor());
		favoritePen.setPenAlpha(pen.getPenAlpha());

		long key = insertItem(favoritePen);
		context.getContentResolver().notifyChange(DataContract.FavoritePen.CONTENT_URI, null, false);
		return key;
	}

	/**
	 * Delete any favorite pen of the given position
	 *
	 * @param position favorite pen position
	 * @return deletion count, 0 if no data is deleted
	 */
	public int deleteFavoritePen(int position) {
		StringBuilder whereClause = new StringBuilder();
		whereClause.append(FavoritePenColumns.PEN_POSITION + " = ? ");
		String[] whereArgs = {String.valueOf(position)};
		return delete(FavoritePenColumns.TABLE_NAME, whereClause.toString(), whereArgs);
	}

	@Override
	protected RowMapper<FavoritePen> getRowMapper() {
		return new FavoritePenRowMapper();
	}

}
