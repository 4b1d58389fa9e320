package cn.beltalia.server;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app's backend, which can't be had: controller Column (the 资讯 columns; type 1
 * and 2 open the news and job lists, others a column's articles).
 */
public class Column {

	public Object getColumns(Call c) {
		List<Row> out = new ArrayList<Row>();
		for (Row col : c.store.columns) {
			out.add(Row.of("id", col.s("id"), "columnName", col.s("columnName"), "title", col.s("title"),
					"create_time", col.s("create_time"), "isRead", "0", "column_id", col.s("id"), "column_type", col.s("type"),
					"logoURL", c.img(col.s("logo")), "type", col.s("type")));
		}
		return out;
	}
}
