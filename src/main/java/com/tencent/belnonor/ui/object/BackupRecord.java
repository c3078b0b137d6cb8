/*
 * Serializable record holding a path, timestamp, count, type and name, plus two string lists for
 * labels and notes that are created lazily.
 */
package com.tencent.belnonor.ui.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BackupRecord implements Serializable {
	public String path;
	public long timestamp;
	public int count; 
	public int type; 
	public String name;
	private List<String> labels = null;
	private List<String> notes = null;
	/**
	 * Both lists stay null until their first getter or add call. The getters never return null,
	 * and they hand back the live list, so edits made through it are kept here.
	 */
	public List<String> getLabels() {
		if(labels == null) {
			labels = new ArrayList<String>();
		}
		return labels;
	}
	public void addLabel(String label) {
		if(labels == null) {
			labels = new ArrayList<String>();
		}
		labels.add(label);
	}
	
	public List<String> getNotes() {
		if(notes == null) {
			notes = new ArrayList<String>();
		}
		return notes;
	}
	public void addNote(String note) {
		if(notes == null) {
			notes = new ArrayList<String>();
		}
		notes.add(note);
	}
}
