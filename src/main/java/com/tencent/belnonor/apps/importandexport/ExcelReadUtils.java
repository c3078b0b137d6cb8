/*
 * Reads a contact spreadsheet and turns it into ExcelContactLine records. For .xls files it reads
 * the first sheet with jxl. For other files readExcel calls a reader loaded by reflection from
 * "poidex.jar" and keeps the result in the static cachedRows, which parseToLines reads for
 * non-.xls paths, so readExcel must run before parseToLines for those files. Both paths treat row
 * 0 as header text, and fillLine matches each header against the ContactImportHelper labels to
 * pick the field that gets the cell.
 */
package com.tencent.belnonor.apps.importandexport;

import jxl.Sheet;
import jxl.Workbook;

import android.content.Context;
import android.util.Log;

import com.tencent.belnonor.apps.importandexport.contactimport.ContactImportHelper;

import alvevo.AlveVoInvoke;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util4.CollectionUtils;

/**
 * 读取excel文件工具类
 */
public class ExcelReadUtils {

	/**
	 * Holds the result of the last readExcel call, stored column by column, and is shared with
	 * parseToLines for non-.xls paths.
	 */
	private static List<List<String>> cachedRows;

	public static List<List<String>> getCachedRows() {
		if (cachedRows == null) {
			// The list starts empty; 25 is only a capacity hint.
			cachedRows = new ArrayList<List<String>>(25);
		}
		return cachedRows;

	}

	/**
	 * 读取excel文件，每一列存为一个列表
	 */
	public static List<List<String>> readExcel(String f, Context context) {
		// The result is column-major: rows.get(c).get(r) is the cell in column c, row r, with the
		// header at r = 0.
		List<List<String>> rows = new ArrayList<List<String>>();
		if (f.endsWith(".xls")) {
			Workbook workbook = null;
			try {
				workbook = Workbook.getWorkbook(new File(f));
				Sheet sheet = workbook.getSheet(0);
				int columns = sheet.getColumns();
				int rs = sheet.getRows();
				// jxl's getCell takes (column, row), so the outer loop walks columns. On an
				// exception, the columns read so far are still returned and cached.
				for (int i = 0; i < columns; i++) {
					List<String> row = new ArrayList<String>();
					for (int j = 0; j < rs; j++) {
						String rtn = sheet.getCell(i, j).getContents();
						row.add(rtn);
					}
					rows.add(row);
				}

			} catch (Exception e) {
				Log.i("ExcelReadUtils", "Exception: " + e.getMessage());
				e.printStackTrace();
			} finally {
				if (workbook != null) {
					workbook.close();
				}
			}
		} else {
			// The reflective result replaces rows and is cast without a check.
			rows = (List<List<String>>) AlveVoInvoke.invokeStaticMethod(
					"com.tencent.poijar.XlsxRealUtils", "readXlsx",
					new Class[] { String.class }, new Object[] { f }, context,
					"poidex.jar");
		}
		// The cache is overwritten on every call, even with an empty or partial result, so
		// parseToLines always sees the latest read.
		cachedRows = rows;
		return rows;

	}

	/**
	 * 是否存在poidex文件
	 */
	public static boolean isPoidexJarDownloaded() {
		// This is the same jar file name that readExcel loads for non-.xls files.
		String dexPath = AlveVoInvoke.dexDir + File.separator + "poidex.jar";
		File file = new File(dexPath);
		return file.exists();
	}

	/**
	 * 把解析的数据，转换成协议数据
	 */
	public static List<ExcelContactLine> parseToLines(String path) {
		// Stays empty if the .xls read fails, the cache is empty, or the cache does not have
		// exactly 25 columns.
		List<ExcelContactLine> excelLines = new ArrayList<ExcelContactLine>();
		if (path.endsWith(".xls")) {
			Workbook workbook = null;
			try {
				workbook = Workbook.getWorkbook(new File(path));
				// 获取第一个工作表
				Sheet sheet = workbook.getSheet(0);
				int columns = sheet.getColumns();
				int rows = sheet.getRows();
				Log.i("ExcelReadUtils", "parseToLine rows: " + rows);
				Log.i("ExcelReadUtils", "parseToLine columns: " + columns);

				excelLines = parseSheetToLines(sheet);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (workbook != null) {
					workbook.close();
				}
			}
		} else if (!CollectionUtils.isCollectionEmpty(cachedRows)) {
			// Non-.xls files are not read here and path is not consulted; the data comes from the
			// last readExcel call. A sheet with 24 or 26 columns, for example, yields an empty
			// list.
			if (cachedRows.size() == 25) {
				excelLines = parseCachedRows(cachedRows);
			}
		}
		return excelLines;
	}

	/**
	 * Builds one line per data row, starting at row 1, and takes each column's header from row 0.
	 * A sheet with 3 rows gives 2 lines.
	 */
	private static List<ExcelContactLine> parseSheetToLines(Sheet sheet) {

		List<ExcelContactLine> lines = new ArrayList<ExcelContactLine>();
		int rows = sheet.getRows();
		for (int i = 1; i < rows; i++) {
			ExcelContactLine line = new ExcelContactLine();
			int columns = sheet.getColumns();
			for (int j = 0; j < columns; j++) {
				// j is the column and i is the row, following jxl's (column, row) order.
				String text = sheet.getCell(j, i).getContents();
				String defaultText = sheet.getCell(j, 0).getContents();
				fillLine(line, defaultText, text);
			}
			lines.add(line);
		}
		return lines;

	}

	/**
	 * Mirrors parseSheetToLines on column-major data. The number of rows comes from the first
	 * column, so every column must be at least that long, or get(i) throws.
	 */
	private static List<ExcelContactLine> parseCachedRows(List<List<String>> rows) {

		List<ExcelContactLine> lines = new ArrayList<ExcelContactLine>();
		for (int i = 1; i < rows.get(0).size(); i++) {
			ExcelContactLine line = new ExcelContactLine();
			for (int j = 0; j < rows.size(); j++) {
				String columu = rows.get(j).get(i);
				String defaultText = rows.get(j).get(0);
				fillLine(line, defaultText, columu);
			}
			lines.add(line);
		}
		return lines;

	}

	/**
	 * 根据索引值填充协议数据
	 */
	private static void fillLine(ExcelContactLine line, String index,
			String content) {

		// Matching is by prefix and the first hit wins, so a header that begins with an earlier
		// label goes to that field even if a later label also fits. Headers that match nothing are
		// ignored. Fields e, g, h and r collect values from every matching column, while the
		// others keep only the last one.
		if (index.startsWith(ContactImportHelper.lastName)) {
			line.a = content;
		} else if (index.startsWith(ContactImportHelper.firstName)) {
			line.b = content;
		} else if (index.startsWith(ContactImportHelper.nickname)) {
			line.c = content;
		} else if (index.startsWith(ContactImportHelper.qqNumber)) {
			line.d = content;
		} else if (index.startsWith(ContactImportHelper.homeMobile)) {
			line.e.add(content);
		} else if (index.startsWith(ContactImportHelper.workMobile)) {
			line.f = content;
		} else if (index.startsWith(ContactImportHelper.otherMobile)) {
			line.g.add(content);
		} else if (index.startsWith(ContactImportHelper.homePhone)) {
			line.h.add(content);
		} else if (index.startsWith(ContactImportHelper.workPhone)) {
			line.i = content;
		} else if (index.startsWith(ContactImportHelper.otherPhone)) {
			line.j = content;
		} else if (index.startsWith(ContactImportHelper.homeFax)) {
			line.k = content;
		} else if (index.startsWith(ContactImportHelper.workFax)) {
			line.l = content;
		} else if (index.startsWith(ContactImportHelper.company)) {
			line.m = content;
		} else if (index.startsWith(ContactImportHelper.homeAddress)) {
			line.n = content;
		} else if (index.startsWith(ContactImportHelper.workAddress)) {
			line.o = content;
		} else if (index.startsWith(ContactImportHelper.otherAddress)) {
			line.p = content;
		} else if (index.startsWith(ContactImportHelper.note)) {
			line.q = content;
		} else if (index.startsWith(ContactImportHelper.email)) {
			line.r.add(content);
		} else if (index.startsWith(ContactImportHelper.homeEmail)) {
			line.s = content;
		} else if (index.startsWith(ContactImportHelper.workEmail)) {
			line.t = content;
		} else if (index.startsWith(ContactImportHelper.website)) {
			line.u = content;
		} else if (index.startsWith(ContactImportHelper.homeWebsite)) {
			line.v = content;
		} else if (index.startsWith(ContactImportHelper.workWebsite)) {
			line.w = content;
		} else if (index.startsWith(ContactImportHelper.birthday)) {
			line.x = content;
		} else if (index.startsWith(ContactImportHelper.position)) {
			line.y = content;
		}

	}

}
