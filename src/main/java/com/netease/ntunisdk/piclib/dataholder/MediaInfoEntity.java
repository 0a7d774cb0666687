/*
 * Holds one media item: where it comes from, its size and type, its selection state and an
 * optional edited version. Its public fields can be changed directly by any caller. The copy
 * constructor duplicates the fields, and the Parcel pair lets the entity travel inside Intents and
 * Bundles. The Parcel constructor and writeToParcel must read and write the same fields in the
 * same order; any change to one must be mirrored in the other.
 */
package com.netease.ntunisdk.piclib.dataholder;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.netease.ntunisdk.piclib.constant.ConstLegacy;

/**
 * 媒体信息实体类
 */
public class MediaInfoEntity implements Parcelable {

    /**
     * 媒体名称
     */
    public String name;

    /**
     * uri 来源
     */
    public Uri uri;

    /**
     * 本地资源的 resId
     */
    public int resId;

    /**
     * 本地资源的文件路径
     */
    public String absolutePath;

    public String mimeType;

    /**
     * 文件夹的名称
     */
    public String bucketName;

    public int width;

    public int height;

    /**
     * 视频的时长
     */
    public int duration;

    public long size;

    /**
     * 当前媒体被选择的序号
     */
    public int selectedIndex;

    public ConstLegacy.MediaType mediaType;

    public String mediaTypeString;

    /**
     * 图片的角度
     */
    public int orientation;

    /**
     * 是否在 previewList 列表额外被点击了
     */
    public boolean previewListSelected;

    /**
     * 后缀
     */
    public String suffix;

    /**
     * 视频封面
     */
    public String cover;

    /**
     * 编辑后的媒体实体
     */
    public MediaInfoEntity editedEntity;

    /**
     * 标识 MediaInfoEntity 是否超出最大时长限制
     */
    public boolean overDuration;

    /**
     * 标识 MediaInfoEntity 是否超出最大大小限制
     */
    public boolean overSize;

    /**
     * 是否为直接进入编辑模式的媒体
     */
    public boolean isDirectlyEdited;

    public MediaInfoEntity() {
    }

    /**
     * This is a shallow copy: uri and editedEntity are shared with the source, not duplicated.
     */
    public MediaInfoEntity(MediaInfoEntity entity) {
        name = entity.name;
        uri = entity.uri;
        resId = entity.resId;
        absolutePath = entity.absolutePath;
        mimeType = entity.mimeType;
        bucketName = entity.bucketName;
        width = entity.width;
        height = entity.height;
        duration = entity.duration;
        size = entity.size;
        selectedIndex = entity.selectedIndex;
        mediaType = entity.mediaType;
        mediaTypeString = entity.mediaTypeString;
        orientation = entity.orientation;
        suffix = entity.suffix;
        cover = entity.cover;
        editedEntity = entity.editedEntity;
        isDirectlyEdited = entity.isDirectlyEdited;
        overDuration = entity.overDuration;
        overSize = entity.overSize;
    }

    /**
     * Fields are read back in exactly the order writeToParcel writes them. A mismatch would shift
     * every later field and corrupt the values read.
     */
    protected MediaInfoEntity(Parcel in) {
        name = in.readString();
        uri = in.readParcelable(Uri.class.getClassLoader());
        resId = in.readInt();
        absolutePath = in.readString();
        mimeType = in.readString();
        bucketName = in.readString();
        width = in.readInt();
        height = in.readInt();
        duration = in.readInt();
        size = in.readLong();
        selectedIndex = in.readInt();
        // mediaTypeString is the only type field that goes into the parcel, so after a round trip
        // the mediaType enum is left at its default, null.
        mediaTypeString = in.readString();
        orientation = in.readInt();
        suffix = in.readString();
        cover = in.readString();
        // An edited entity is nested recursively, so a chain of edits is carried through as a
        // whole.
        editedEntity = in.readParcelable(MediaInfoEntity.class.getClassLoader());
        // Booleans travel as single bytes, and any nonzero byte reads back as true.
        previewListSelected = in.readByte() != 0;
        isDirectlyEdited = in.readByte() != 0;
        overDuration = in.readByte() != 0;
        overSize = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(uri, flags);
        dest.writeInt(resId);
        dest.writeString(absolutePath);
        dest.writeString(mimeType);
        dest.writeString(bucketName);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(duration);
        dest.writeLong(size);
        dest.writeInt(selectedIndex);
        dest.writeString(mediaTypeString);
        dest.writeInt(orientation);
        dest.writeString(suffix);
        dest.writeString(cover);
        // Android's writeParcelable writes a null marker for a null value, and the reader turns it
        // back into null.
        dest.writeParcelable(editedEntity, flags);
        dest.writeByte((byte) (previewListSelected ? 1 : 0));
        dest.writeByte((byte) (isDirectlyEdited ? 1 : 0));
        dest.writeByte((byte) (overDuration ? 1 : 0));
        dest.writeByte((byte) (overSize ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * The Parcelable contract needs this CREATOR field to rebuild entities and arrays from a
     * parcel.
     */
    public static final Creator<MediaInfoEntity> CREATOR = new Creator<MediaInfoEntity>() {
        @Override
        public MediaInfoEntity createFromParcel(Parcel in) {
            return new MediaInfoEntity(in);
        }

        @Override
        public MediaInfoEntity[] newArray(int size) {
            return new MediaInfoEntity[size];
        }
    };

}
