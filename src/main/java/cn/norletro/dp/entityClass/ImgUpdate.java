/*
 * Carries an array of strings through a Parcel: writeToParcel writes the array and CREATOR reads
 * it back in the same form.
 */
package cn.norletro.dp.entityClass;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片地址列表：页面要上传的图片，或服务器返回的上传结果
 */
public class ImgUpdate implements Parcelable {
    private String[] data;

    public String[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        // No file descriptors are stored.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null array is written as a marker and createStringArray then returns null, so null
        // survives the round trip.
        dest.writeStringArray(data);
    }

    public static final Creator<ImgUpdate> CREATOR = new Creator<ImgUpdate>() {
        @Override
        public ImgUpdate createFromParcel(Parcel source) {
            ImgUpdate imgUpdate = new ImgUpdate();
            imgUpdate.data = source.createStringArray();
            return imgUpdate;
        }

        @Override
        public ImgUpdate[] newArray(int size) {
            return new ImgUpdate[size];
        }
    };
}
