// Stand-in for the unisdk base SDK (sign-in, billing, sharing): what a share carries.
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public class ShareInfo {
    private int shareChannel;
    private String type, title, text, desc, image, link, videoUrl, templateId;
    private boolean showShareDialog;
    private Bitmap shareBitmap, shareThumb;
    private List<String> toUserList;
    private Map<String, String> textMsg, altTextMsg, linkTextMsg;

    public int getShareChannel() { return shareChannel; }
    public void setShareChannel(int v) { shareChannel = v; }
    public String getType() { return type; }
    public void setType(String v) { type = v; }
    public String getTitle() { return title; }
    public void setTitle(String v) { title = v; }
    public String getText() { return text; }
    public void setText(String v) { text = v; }
    public String getDesc() { return desc; }
    public void setDesc(String v) { desc = v; }
    public String getImage() { return image; }
    public void setImage(String v) { image = v; }
    public String getLink() { return link; }
    public void setLink(String v) { link = v; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String v) { videoUrl = v; }
    public String getTemplateId() { return templateId; }
    public void setTemplateId(String v) { templateId = v; }
    public boolean isShowShareDialog() { return showShareDialog; }
    public void setShowShareDialog(boolean v) { showShareDialog = v; }
    public Bitmap getShareBitmap() { return shareBitmap; }
    public void setShareBitmap(Bitmap v) { shareBitmap = v; }
    public Bitmap getShareThumb() { return shareThumb; }
    public void setShareThumb(Bitmap v) { shareThumb = v; }
    public List<String> getToUserList() { return toUserList; }
    public void setToUserList(List<String> v) { toUserList = v; }
    public Map<String, String> getTextMsg() { return textMsg; }
    public void setTextMsg(Map<String, String> v) { textMsg = v; }
    public Map<String, String> getAltTextMsg() { return altTextMsg; }
    public void setAltTextMsg(Map<String, String> v) { altTextMsg = v; }
    public Map<String, String> getLinkTextMsg() { return linkTextMsg; }
    public void setLinkTextMsg(Map<String, String> v) { linkTextMsg = v; }
}
