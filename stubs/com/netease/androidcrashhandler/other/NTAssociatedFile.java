// Stand-in for the crash reporting kit's attached file: a named text report body.
package com.netease.androidcrashhandler.other;

public class NTAssociatedFile {
    private final String fileName;
    private final String content;
    private final String extra;

    public NTAssociatedFile(String fileName, String content, String extra) {
        this.fileName = fileName;
        this.content = content;
        this.extra = extra;
    }

    public String getFileName() { return fileName; }
    public String getContent() { return content; }
    /** The third value given to initWithFile, kept as is. */
    public String getExtra() { return extra; }

    @Override
    public String toString() {
        return "NTAssociatedFile{" + fileName + ", " + (content == null ? 0 : content.length()) + " chars}";
    }
}
