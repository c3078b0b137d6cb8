/*
 * Writes contacts to an Excel sheet with the jxl library. The constructor finds, for each known
 * label, the most times any one contact uses it, and expands that into numbered headers. export()
 * puts the headers in row 0 and each contact's sorted fields in its own row below, under the
 * matching headers. Headers and fields share one label order, so each contact is placed in a
 * single forward scan.
 */
package contacts;

import jxl.Workbook;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactExporter {

	String tag = ContactExporter.class.getSimpleName();
	private List<ContactEntry> contacts;
	private List<Pair<String, Integer>> columns;
	private List<String> headers;

	public ContactExporter(List<ContactEntry> contacts) {
		this.contacts = contacts;
		this.columns = buildColumns(this.contacts);
		this.headers = new ArrayList<String>();
		for (Pair<String, Integer> col : columns) {
			// A label that some contact uses three times gives the headers "X", "X 2" and "X 3".
			for (int i = 0; i < col.second; i++) {
				String header = col.first;
				if (i > 0) {
					header += " " + (i + 1);
				}
				headers.add(header);
			}
		}
	}

	public void export(String excelPath) throws Exception {

		WritableWorkbook fs = Workbook
				.createWorkbook(new File(excelPath));
		try {
		WritableSheet sheet = fs.createSheet("常用电话", 0);
		int row = 0;
		for (String header : headers) {
			// jxl's Label takes the column first and the row second, so the variable row counts
			// columns here; header i lands in column i of row 0.
			sheet.addCell(new Label(row, 0, header));
			row++;
		}

		// one column per contact; fields are sorted like the headers, so the search resumes after the last match
		for (int col = 0; col < contacts.size(); col++) {
			ContactEntry contact = contacts.get(col);
			ContactEntry.PairCursor cursor = contact.cursor();
			int index = 0;
			row = 0;
			while (cursor.hasNext()) {
				Pair<String, String> pair = cursor.next();
				while (row < headers.size()) {
					// contains() is a substring test, so a second field with the same label
					// matches the numbered header after the one just filled. A field that finds no
					// header sends row to the end, and every later field of that contact is then
					// skipped.
					if (headers.get(row).contains(pair.first)) {
						index = row;
						row = index + 1;

						sheet.addCell(new Label(index, col + 1,
								pair.second));
						break;
					}
					row++;

				}
			}
		}

		fs.write();
		} finally {
			fs.close();
		}
	}

	private List<Pair<String, Integer>> buildColumns(List<ContactEntry> contacts) {
		Map<String, Integer> labelColumnMap = countLabelMax(contacts);
		List<Pair<String, Integer>> cols = new ArrayList<Pair<String, Integer>>();
		for (Map.Entry<String, Integer> entry : labelColumnMap.entrySet()) {
			cols.add(new Pair<String, Integer>(entry.getKey(), entry.getValue()));
		}
		ContactFields.sortColumns(cols);
		return cols;
	}

	private Map<String, Integer> countLabelMax(List<ContactEntry> contacts) {
		Map<String, Integer> labelCounts = ContactFields.newLabelCounts();
		for (ContactEntry c : contacts) {
			ContactEntry.PairCursor cursor = c.cursor();
			Map<String, Integer> lc = new HashMap<String, Integer>();
			while (cursor.hasNext()) {
				Pair<String, String> pair = cursor.next();
				Integer count = lc.get(pair.first);
				if (count == null) {
					count = 0;
				}
				count++;
				lc.put(pair.first, count);
			}
			for (Map.Entry<String, Integer> count : lc.entrySet()) {
				String label = count.getKey();
				int value = count.getValue();
				Integer max = labelCounts.get(label);
				if (max == null) {
					max = 0;
				}
				if (value > max) {
					labelCounts.put(label, value);
				}
			}
		}
		// Known labels that no contact uses are raised to 1 so they still get one column.
		for (Map.Entry<String, Integer> count : labelCounts.entrySet()) {
			if (count.getValue() == 0) {
				labelCounts.put(count.getKey(), 1);
			}
		}
		return labelCounts;
	}

}
