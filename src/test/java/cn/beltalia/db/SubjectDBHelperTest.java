/*
 * Exercises SubjectDBHelper against Robolectric's SQLite: seeding the fixed columns, inserting
 * pushed messages, the three read-marking calls and deletion. The row helper turns one column's
 * entries into a "title/isRead;" string, so a single assertion checks both which message survives
 * and its read flag.
 */
package cn.beltalia.db;

import static org.junit.Assert.assertEquals;

import cn.beltalia.bean.SubjectBean;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The message list (SubjectFragment, MainActivity's unread mark, PushReceiver, login seeding).
 */
@RunWith(RobolectricTestRunner.class)
public class SubjectDBHelperTest {

	private static SubjectBean subject(String id, String columnId, String columnType, String title) {
		SubjectBean sb = new SubjectBean();
		sb.setId(id);
		sb.setColumn_id(columnId);
		sb.setColumn_type(columnType);
		// The column name is derived from the column id, for example 栏目5; the assertions only
		// compare ids, titles and read flags.
		sb.setColumnName("栏目" + columnId);
		sb.setTitle(title);
		return sb;
	}

	private static String row(LinkedList<SubjectBean> list, String columnId) {
		StringBuilder sb = new StringBuilder();
		for (SubjectBean s : list) {
			if (columnId.equals(s.getColumn_id())) {
				sb.append(s.getTitle()).append('/').append(s.getIsRead()).append(';');
			}
		}
		return sb.toString();
	}

	@Test
	public void insertReplaceReadStateAndDelete() {
		SubjectDBHelper db = new SubjectDBHelper(RuntimeEnvironment.getApplication());
		// fixed columns: industry news from the start, consumption after login (once)
		db.initConsume();
		// Called twice to show seeding is not repeated: the list still holds two rows.
		db.initConsume();
		LinkedList<SubjectBean> list = db.selectAll();
		assertEquals(2, list.size());
		assertEquals("-1", list.get(0).getColumn_id());
		// "0" means read. Inserted messages start as "1", as 新/1 shows below.
		assertEquals("0", list.get(1).getIsRead());

		// a pushed message is unread; a newer one in the same column replaces it
		db.insertSubject(subject("11", "5", "2", "旧"));
		db.insertSubject(subject("12", "5", "2", "新"));
		db.insertSubject(subject("21", "8", "3", "礼品"));
		db.insertSubject(subject("31", "9", "0", "资讯"));
		list = db.selectAll();
		// Five rows: the two fixed columns plus one each for columns 5, 8 and 9, because the
		// second insert into column 5 replaced the first.
		assertEquals(5, list.size());
		assertEquals("新/1;", row(list, "5"));

		db.upDateIsRead("5");
		db.upDateIsRead3();
		db.upDateIsRead2("31");
		list = db.selectAll();
		assertEquals("新/0;", row(list, "5"));
		assertEquals("礼品/0;", row(list, "8"));
		assertEquals("资讯/0;", row(list, "9"));

		// The bean passed to delete carries the id and column fields but a null title.
		db.deleteSubject(subject("21", "8", "3", null));
		assertEquals("", row(db.selectAll(), "8"));
		assertEquals(4, db.selectAll().size());
	}
}
