/*
 * Reads phonebook rows from one or two SIM cards through content-provider cursors and turns them
 * into VCardContact objects. querySimCursor and querySubSimCursor supply the cursors, and
 * getSimContacts walks both into SimContact lists, formatting each value through the utils DAO.
 * queryNameColumnCursor may overwrite the static phoneColumn, which both readers then use to find
 * the number column, so it must run before the rows are read. getContactCount counts rows on both
 * cursors, and toVCards converts a contact list into FN and TEL vCard lines.
 */
package app.sim;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.tencent.belnonor.dao.object.VCardLine;
import com.tencent.belnonor.sdk.adaptive.core.DaoManager;

import dao.DaoContextHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.util5.VCardContact;

import contact.vcard.StringUtil;

/**
 * SIM卡联系人读取器<br>
 * 读取SIM卡联系人<br>
 * 把SIM联系人转化为VCard对象<br>
 */
public class SimContactReader {

	/** 电话列名称 */
	public static String phoneColumn = "number";

	/**
	 * 获取SIM卡联系人（包括SIM卡2的联系人）
	 * 
	 * @return 返回联系人对象列表
	 * @note 联系人名称和电话号码均为空的SIM卡记录会被过滤掉
	 */
	public static List getSimContacts() {
		List simList = new ArrayList(); // 返回结果
		Cursor cursor = queryNameColumnCursor();

		if (cursor == null) {
			// With no first-SIM cursor, the DAO's result is returned as is and second-SIM contacts
			// are not appended.
			return DaoManager.getInstance().getUtilsDao().simCardOneisNull();
		}

		int nameInx = cursor.getColumnIndex(DaoManager.getInstance().getUtilsDao().changeCOLUMN_NAME());
		int numberInx = cursor.getColumnIndex(phoneColumn);

		try {
		while (cursor.moveToNext()) {
			String name = cursor.getString(nameInx);
			String phoneNumber = cursor.getString(numberInx);
			// Nulls become empty strings, so the formatters always receive non-null input.
			if (name == null) {
				name = "";
			}
			if (phoneNumber == null) {
				phoneNumber = "";
			}

			name = DaoManager.getInstance().getUtilsDao().formatSimCardContactName(name);
			phoneNumber = DaoManager.getInstance().getUtilsDao().formatSimCardPhoneNumber(phoneNumber);

			// A row is kept if either formatted value is non-blank, so a name-only or number-only
			// entry survives.
			if (!StringUtil.isBlank(name) || !StringUtil.isBlank(phoneNumber)) {
				SimContact simContact = new SimContact();
				simContact.setName(name);
				simContact.setNumber(phoneNumber);
				simList.add(simContact);
			}
		}
		} finally {
			// Runs even if formatting throws, so the cursor is never left open after the loop.
			cursor.close();
		}

		List subSimList = getSubSimContacts();
		if (subSimList != null) {
			simList.addAll(subSimList);
		}
		return simList;
	}

	/**
	 * 把SIM卡联系人列表，转换成VCard列表
	 * 
	 * @param simList 待转换的联系人列表
	 * 
	 * @return VCard列表
	 */
	public static List toVCards(List simList) {
		List vcList = new ArrayList();
		// A null input gives an empty list rather than null.
		if (simList == null) {
			return vcList;
		}

		for (Iterator iter = simList.iterator(); iter.hasNext();) {
			// Each element must be a SimContact, or the cast throws ClassCastException.
			SimContact simContact = (SimContact) iter.next();
			VCardContact vc = buildVCard(simContact.getName(), simContact.getNumber());
			vcList.add(vc);
		}

		return vcList;
	}

	/**
	 * 根据名字和电话号码组装联系人对象
	 * 
	 * @param name 联系人名字
	 * @param number 联系人电话号码
	 * 
	 * @return 组装好的VCard对象， 如果联系人名字和手机号码均为null， 则返回null。
	 */
	private static VCardContact buildVCard(String name, String number) {
		if (name == null && number == null) {
			return null;
		}

		VCardContact vcard = new VCardContact();
		ArrayList vcLineList = new ArrayList();

		VCardLine lineName = new VCardLine();
		// An empty name adds no FN line; with both values empty the card has no lines at all.
		if (name != null && !"".equals(name)) {
			// Part 0 holds the property name and part 2 its value.
			lineName.appendPart(0, "FN");
			lineName.appendPart(2, name);
			vcLineList.add(lineName);
		}

		VCardLine linePhone = new VCardLine();

		if (number != null && !"".equals(number)) {

			linePhone.appendPart(0, "TEL");
			linePhone.appendPart(2, number);
			vcLineList.add(linePhone);
		}

		vcard.addRecords(vcLineList);

		return vcard;
	}

	/**
	 * 获取SIM卡2的联系人
	 * 
	 * @return 联系人列表，如果查询不到游标，返回null
	 */
	public static List getSubSimContacts() {
			List simList = new ArrayList(); // 返回结果
			Cursor cursor = querySubSimCursor();
			// Null here is passed up to getSimContacts, which then adds nothing.
			if (cursor == null) {
				return null;
			}

			// This cursor always uses the literal column "name" rather than the DAO-supplied name
			// column.
			int nameInx = cursor.getColumnIndex("name");
			int numberInx = cursor.getColumnIndex(phoneColumn);
			try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(nameInx);
				String phoneNumber = cursor.getString(numberInx);
				if (name == null) {
					name = "";
				}
				if (phoneNumber == null) {
					phoneNumber = "";
				}
				
				name = DaoManager.getInstance().getUtilsDao().formatSimCardContactName(name);
				phoneNumber = DaoManager.getInstance().getUtilsDao().formatSimCardPhoneNumber(phoneNumber);
				
				if (!StringUtil.isBlank(name) || !StringUtil.isBlank(phoneNumber)) {
					SimContact simContact = new SimContact();
					
					simContact.setName(name);
					simContact.setNumber(phoneNumber);
					
					simList.add(simContact);
				}
			}
			} finally {
				cursor.close();
			}
			return simList;
	}

	/**
	 * 获取SIM卡联系人总数
	 * 
	 * @return 联系人总数，如果两次查询均出错，返回-1
	 */
	public static int getContactCount() {

		Cursor cursor = null;
		int countCursor = 0;
		boolean ex = false;

		try {
			cursor = querySimCursor();

			// A null cursor counts as zero rows and is not an error.
			if (cursor != null) {
				countCursor = cursor.getCount();
				cursor.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			ex = true;
			countCursor = 0;
			if (cursor != null) {
				cursor.close();
				// Cleared so the second query starts with a fresh reference.
				cursor = null; // 后继仍然访问cursor，清空
			}
		}

		// 读取SIM卡2联系人总数
			cursor = null;
			int cursorNum = 0;
			boolean ex1 = false;

			try {
				cursor = querySubSimCursor();

				if (cursor != null) {
					cursorNum = cursor.getCount();
					cursor.close();
				}
			} catch (Throwable e) {
				e.printStackTrace();
				ex1 = true;
				cursorNum = 0;
				if (cursor != null) {
					cursor.close();
				}
			}
			// Only two failures give -1; if the first query throws and the second finds 5 rows,
			// the result is 5.
			if (ex1 && ex) {
				return -1;
			} else {
				return countCursor + cursorNum;
			}
	}

	/**
	 * 查询SIM卡2联系人
	 * 
	 * @return 游标对象
	 */
	private static Cursor querySubSimCursor() {
		ContentResolver cr = DaoContextHolder.appContext.getContentResolver();
		Cursor cursor = null;
		// The DAO receives the whole array plus an index, so each pass tries the next URI in
		// order.
		String uri[] = {"content://icc2/adn","content://icc/adn2","content://icc/subsim/phonebook"};
		for (int i = 0; i < uri.length; i++) {
			try{
			cursor = DaoManager.getInstance().getUtilsDao().getSubSimCursor(cr,uri,i,"name COLLATE LOCALIZED ASC");
			// The first non-null cursor wins; if every attempt throws or returns null, null is
			// returned.
			if(cursor != null){
				 break;
			}
			}
			catch(Exception e){
				//nothing to do
			}
		}
		return cursor;
	}

	/**
	 * 查询SIM卡联系人，并从列名中解析"电话号码"列的列名
	 * 
	 * @return 游标对象，如果列名为空，返回null
	 */
	private static Cursor queryNameColumnCursor() {
		// Used only when no cursor is returned, so the column match is still tried against these
		// defaults.
		String[] colNames = { "name", "number" };

		Cursor cursor = null;

		try {
			cursor = querySimCursor();

			if (cursor != null) {
				// Read from the live cursor, so phoneColumn follows the provider's actual column
				// names.
				colNames = cursor.getColumnNames();

				if (colNames == null) {
					cursor.close();
					return null;
				}
			}

			// Stops at the first name equal to the DAO's expected column and returns the
			// still-open cursor.
			for (String colName : colNames) {
				if (colName.equals(DaoManager.getInstance().getUtilsDao().changeItemEqualsName())) {
					SimContactReader.phoneColumn = colName;
					return cursor;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return cursor;
	}
	
	/**
	 * 查询SIM卡联系人
	 * 
	 * @return 游标对象
	 */
	private static Cursor querySimCursor() {
		ContentResolver cr = DaoContextHolder.appContext.getContentResolver();
		Cursor cursor;
		
		try{

			cursor = DaoManager.getInstance().getUtilsDao().getSimCursor(cr,"name COLLATE LOCALIZED ASC");
			if (cursor == null) {
				// Fallback query used when the DAO returns no cursor.
				cursor = cr.query(Uri.parse("content://sim/adn"), null, null, null, "name COLLATE LOCALIZED ASC");
			}

		}
		catch(Exception e){
			// This fallback lies outside the try, so its exception reaches the caller.
			cursor = cr.query(Uri.parse("content://sim/adn"), null, null, null, "name COLLATE LOCALIZED ASC");
		}

		return cursor;
	}
	
}
