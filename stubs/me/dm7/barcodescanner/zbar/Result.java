// Stand-in for ZBar scanner's Result (me.dm7.barcodescanner.zbar): the text of a scanned code.
package me.dm7.barcodescanner.zbar;

public class Result {
    private String mContents;

    public String getContents() {
        return mContents;
    }

    public void setContents(String contents) {
        mContents = contents;
    }
}
