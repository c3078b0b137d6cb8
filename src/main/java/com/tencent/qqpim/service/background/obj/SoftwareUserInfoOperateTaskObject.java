/*
 * Pairs an operation type with a SoftUseInfoEntity so the pair can be sent as a Parcelable.
 * writeToParcel and the private Parcel constructor must handle the same three values in the same
 * order: the enum ordinal, a boolean byte, then the entity.
 */
package com.tencent.qqpim.service.background.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoEntity;

public class SoftwareUserInfoOperateTaskObject implements Parcelable {
	private final OperateType entity;
	/**
	 * The public constructor never sets this, so it stays false unless it is restored from a
	 * parcel, but it is still written and read.
	 */
	private boolean operateType=false;
    private final SoftUseInfoEntity entity2;


    /**
     * operation type
     */
    public enum OperateType
    {
        ADD,//add
        DEL,//delete
        UPDATE,//update
        UPLOAD,//upload
        UPLOAD_OLD_VERSION,//old version of the upload
        APP_START,//APP start
        APP_EXIT;//APP Close
    }
    
    public static final Parcelable.Creator<SoftwareUserInfoOperateTaskObject> CREATOR = new Parcelable.Creator<SoftwareUserInfoOperateTaskObject>() {
		
		@Override
		public SoftwareUserInfoOperateTaskObject createFromParcel(Parcel in) {
			return new SoftwareUserInfoOperateTaskObject(in);
		}

		@Override
		public SoftwareUserInfoOperateTaskObject[] newArray(int size) {
			return new SoftwareUserInfoOperateTaskObject[size];
		}
	};


    
	@Override
	public int describeContents() {
		return 0;
	}

	private SoftwareUserInfoOperateTaskObject(Parcel parcel){
		int tmpOperateType = parcel.readInt();
        // -1 marks a null type, and any other value indexes values(), so 2 restores UPDATE.
        // Reordering the enum changes what earlier parcels decode to.
        entity = tmpOperateType == -1 ? null : OperateType.values()[tmpOperateType];
        operateType = parcel.readByte() != 0;
        entity2 = parcel.readParcelable(SoftUseInfoEntity.class.getClassLoader());
	}
	
	/**
	* build
	*
	* @param OperateType
	* @param SoftUseInfoEntity
	*/
    public SoftwareUserInfoOperateTaskObject(OperateType OperateType , SoftUseInfoEntity SoftUseInfoEntity) {
    	entity = OperateType;
    	entity2 = SoftUseInfoEntity;
    }
    
    /**
     * get OperateType 
     */
    public final OperateType getOperateType() {
        return entity;
    }
    
    /**
     * Get the Entity object
     */
    public final SoftUseInfoEntity getEntity() {
        return entity2;
    }

	@Override
	public void writeToParcel(Parcel parcel, int flag) {
		// Writes the ordinal, for example ADD as 0, or -1 for null, to match the check in the
		// Parcel constructor.
		parcel.writeInt(entity == null ? -1 : entity.ordinal());
        parcel.writeByte((byte) (operateType ? 1 : 0));
        parcel.writeParcelable(entity2, flag);
	}



}
