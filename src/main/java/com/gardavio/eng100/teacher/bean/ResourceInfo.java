/*
 * Carries a list of resource rows between Android components by implementing Parcelable.
 * writeToParcel writes the list as a typed list, the Parcel constructor rebuilds it through the
 * row CREATOR, and each row writes and reads its twelve strings in one fixed order. Parcels are
 * positional, so the write and read sequences must stay in step.
 */
package com.gardavio.eng100.teacher.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ResourceInfo implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count, then each row via its own writeToParcel. A null list is also
        // recorded, so it comes back as null on reading.
        dest.writeTypedList(this.Table);
    }

    public ResourceInfo() {
    }

    public ResourceInfo(Parcel in) {
        // Must mirror writeToParcel: it reads the count and builds each row with
        // TableBean.CREATOR.
        this.Table = in.createTypedArrayList(TableBean.CREATOR);
    }

    /**
     * Android looks up this static field by name to unparcel the object; it simply delegates to
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<ResourceInfo> CREATOR = new Parcelable.Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel source) {
            return new ResourceInfo(source);
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };

    private List<TableBean> Table;

    public List<TableBean> getTable() {
        return Table;
    }

    public void setTable(List<TableBean> Table) {
        this.Table = Table;
    }

    public static class TableBean implements Parcelable {

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order here is SCode, FCode, FTitle, SortNum, SCate, STitle, SThumbPic, SAudio,
            // SText, AddTime, ShareUrl, ReadCount. It matches the Parcel constructor, not the
            // field declarations. A new field has to be added at the same position in both places,
            // or every later field reads the wrong value.
            dest.writeString(this.SCode);
            dest.writeString(this.FCode);
            dest.writeString(this.FTitle);
            dest.writeString(this.SortNum);
            dest.writeString(this.SCate);
            dest.writeString(this.STitle);
            dest.writeString(this.SThumbPic);
            dest.writeString(this.SAudio);
            dest.writeString(this.SText);
            dest.writeString(this.AddTime);
            dest.writeString(this.ShareUrl);
            dest.writeString(this.ReadCount);
        }

        public TableBean() {
        }

        /**
         * Reads the strings back in the exact order written. A null string written earlier reads
         * back as null.
         */
        public TableBean(Parcel in) {
            this.SCode = in.readString();
            this.FCode = in.readString();
            this.FTitle = in.readString();
            this.SortNum = in.readString();
            this.SCate = in.readString();
            this.STitle = in.readString();
            this.SThumbPic = in.readString();
            this.SAudio = in.readString();
            this.SText = in.readString();
            this.AddTime = in.readString();
            this.ShareUrl = in.readString();
            this.ReadCount = in.readString();
        }

        /**
         * Used by the outer class's createTypedArrayList to build each row, and by Android when a
         * row is unparcelled on its own.
         */
        public static final Parcelable.Creator<TableBean> CREATOR = new Parcelable.Creator<TableBean>() {
            @Override
            public TableBean createFromParcel(Parcel source) {
                return new TableBean(source);
            }

            @Override
            public TableBean[] newArray(int size) {
                return new TableBean[size];
            }
        };

        /**
         * Declaration order here has no effect on the parcel layout, which depends only on the
         * write and read calls above.
         */
        private String SAudio;
        private String FTitle;
        private String ReadCount;
        private String AddTime;
        private String ShareUrl;
        private String SThumbPic;
        private String FCode;
        private String SText;
        private String SCate;
        private String STitle;
        private String SCode;
        private String SortNum;

        public String getSAudio() {
            return SAudio;
        }

        public void setSAudio(String SAudio) {
            this.SAudio = SAudio;
        }

        public String getFTitle() {
            return FTitle;
        }

        public void setFTitle(String FTitle) {
            this.FTitle = FTitle;
        }

        public String getReadCount() {
            return ReadCount;
        }

        public void setReadCount(String ReadCount) {
            this.ReadCount = ReadCount;
        }

        public String getAddTime() {
            return AddTime;
        }

        public void setAddTime(String AddTime) {
            this.AddTime = AddTime;
        }

        public String getShareUrl() {
            return ShareUrl;
        }

        public void setShareUrl(String ShareUrl) {
            this.ShareUrl = ShareUrl;
        }

        public String getSThumbPic() {
            return SThumbPic;
        }

        public void setSThumbPic(String SThumbPic) {
            this.SThumbPic = SThumbPic;
        }

        public String getFCode() {
            return FCode;
        }

        public void setFCode(String FCode) {
            this.FCode = FCode;
        }

        public String getSText() {
            return SText;
        }

        public void setSText(String SText) {
            this.SText = SText;
        }

        public String getSCate() {
            return SCate;
        }

        public void setSCate(String SCate) {
            this.SCate = SCate;
        }

        public String getSTitle() {
            return STitle;
        }

        public void setSTitle(String STitle) {
            this.STitle = STitle;
        }

        public String getSCode() {
            return SCode;
        }

        public void setSCode(String SCode) {
            this.SCode = SCode;
        }

        public String getSortNum() {
            return SortNum;
        }

        public void setSortNum(String SortNum) {
            this.SortNum = SortNum;
        }
    }
}
