/*
 * Carries a list of file records as a serializable message: writeTo puts fileList under tag 0, and
 * readFrom rebuilds it from tag 0. The static one-element template list tells the stream which
 * element type to create. equals compares only fileList, clone is a shallow Object copy, and both
 * display methods render that same single field.
 */
package lorlanix;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

import filescan.ArrangeFileRecord;

public final class FileListRequest extends PrileLia implements Cloneable {
	
	/**
	 * Holds one empty record whose only use is to show readFrom the list's element type; writeTo
	 * never sends it.
	 */
	static ArrayList<ArrangeFileRecord> fileInfoTemplate = new ArrayList<ArrangeFileRecord>();
	
	static {
		ArrangeFileRecord fileInfo = new ArrangeFileRecord();
		fileInfoTemplate.add(fileInfo);
	}	

	/**
	 * Stays null until a caller assigns it or readFrom fills it; writeTo passes whatever it holds
	 * under tag 0.
	 */
	public ArrayList<ArrangeFileRecord> fileList = null;
	
	public FileListRequest() {


	}

    @Override
    public boolean equals(Object o) {
        if (null == o) return false;

        FileListRequest tmpFileListRequest = (FileListRequest) o;

        return JceUtil.equals(this.fileList, tmpFileListRequest.fileList);
    }
    
    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }    

    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone copies fields shallowly, so the clone shares the same fileList instance
            // with the original.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            assert false;
        }
        return o;
    }   

	@Override
	public void writeTo(JceOutputStream _os) {
		 _os.write(fileList, 0);		
	}

	@Override
	public void readFrom(JceInputStream _is) {
		// Replaces fileList with the list decoded from tag 0; the template argument fixes the
		// element type, and the result is cast back to the list type.
		fileList = (ArrayList<ArrangeFileRecord>) _is.read(fileInfoTemplate, 0, true);
		
	}
	

	@Override
	public void display(StringBuilder _os, int _level) {
		 JceDisplayer _ds = new JceDisplayer(_os, _level);
		 _ds.display(fileList, "fileList");
	}

	@Override
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(fileList, false);
	}

}
