package jstack.notice.utils;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.List;

import jstack.notice.global.Common;
import jstack.notice.ui.model.XmlItem;
import jstack.notice.ui.parser.PullXmlParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class XmlUtils {
	public static void Write_ServerXml_Category(Context mContext,
			JSONArray jsonDataArray, String strLevel) {

		XmlSerializer serializer = Xml.newSerializer();

		// The whole document is built in memory first, so a missing JSON field or other error
		// leaves the existing file untouched. Every exception is swallowed without notice to the
		// caller.
		StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer);

			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "xmlitems");
			JSONArray jsonArr = jsonDataArray;
			for (int i = 0; i < jsonArr.length(); i++) {
				JSONObject jsonData = jsonArr.getJSONObject(i);
				serializer.startTag("", "xmlitem");
				// 名字
				serializer.startTag("", "title");
				serializer.text(jsonData.getString("title"));
				serializer.endTag("", "title");
				// BSSID
				serializer.startTag("", "mcad");
				serializer.text(jsonData.getString("mcad"));
				serializer.endTag("", "mcad");
				// 密码
				serializer.startTag("", "key");
				serializer.text(jsonData.getString("key"));
				serializer.endTag("", "key");
				// MemberId
				serializer.startTag("", "memberId");
				serializer.text(jsonData.getString("memberId"));
				serializer.endTag("", "memberId");
				serializer.endTag("", "xmlitem");
			}
			serializer.endTag("", "xmlitems");
			serializer.endDocument();
			// MODE_PRIVATE replaces any earlier file of this name in the app's files directory.
			OutputStream os = mContext.openFileOutput(strLevel,
					Context.MODE_PRIVATE);
			// No charset is given, so the platform default is used. On Android that is UTF-8,
			// matching the declared encoding.
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.write(writer.toString());
			osw.close();
			os.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Same layout as Write_ServerXml_Category plus a level element per item.
	 */
	public static void Write_ConnectedXml(Context mContext,
			List<XmlItem> xmlitem, String strLevel) {

		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();

		try {

			serializer.setOutput(writer);

			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "xmlitems");

			for (int i = 0; i < xmlitem.size(); i++) {
				XmlItem info = xmlitem.get(i);
				serializer.startTag("", "xmlitem");
				// 名字
				serializer.startTag("", "title");
				serializer.text(info.getTitle());
				serializer.endTag("", "title");
				// BSSID
				serializer.startTag("", "mcad");
				serializer.text(info.getMcad());
				serializer.endTag("", "mcad");
				// 密码
				serializer.startTag("", "key");
				serializer.text(info.getKey());
				serializer.endTag("", "key");
				// MemberId
				serializer.startTag("", "memberId");
				serializer.text(info.getMemberId());
				serializer.endTag("", "memberId");
				// WIFI信号等级
				serializer.startTag("", "level");
				// The level is stored as decimal text.
				serializer.text(info.getLevel() + "");
				serializer.endTag("", "level");
				serializer.endTag("", "xmlitem");
			}
			serializer.endTag("", "xmlitems");
			serializer.endDocument();
			OutputStream os = mContext.openFileOutput(strLevel,
					Context.MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.write(writer.toString());
			osw.close();
			os.close();
		} catch (Exception e) {
		}
	}

	/** 读取本地文件 **/
	public static List<XmlItem> Read_Read_LocalXmls(Context mContext,
			String strLevel) {
		List<XmlItem> xmlItem;
		String xmlpath = mContext.getFilesDir()
				+ "/" + strLevel;
		File mFile = new File(xmlpath);
		InputStream inputStream;
		xmlItem = null;
		try {
			if (mFile.exists()) {
				inputStream = new FileInputStream(xmlpath);
				PullXmlParser parser = new PullXmlParser();
				xmlItem = parser.parse(inputStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returns null, not an empty list, when the file is missing or parsing fails.
		return xmlItem;
	}

	public static void DeleteXmlFile(Context mContext, String strLevel) {
		String xmlpath = "/data/data/" + Common.getAppPackageName(mContext)
				+ "/files/" + strLevel;
		File file = new File(xmlpath);
		// A missing file is a no-op; the result of delete is ignored.
		if (file.exists()) {
			file.delete();
		}

	}
}
