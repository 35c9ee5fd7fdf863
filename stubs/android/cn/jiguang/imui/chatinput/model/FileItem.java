// Stand-in for the Aurora IMUI library (cn.jiguang.imui): a picked file.
package cn.jiguang.imui.chatinput.model;

public class FileItem {
    private final String mFilePath;
    private final String mFileName;
    private final String mSize;
    private final String mDate;

    public FileItem(String path, String name, String size, String date) {
        mFilePath = path;
        mFileName = name;
        mSize = size;
        mDate = date;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getFileName() {
        return mFileName;
    }
}
