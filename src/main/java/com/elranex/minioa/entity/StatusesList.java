/*
 * Wraps a list of Statuses so it can travel in a Parcel or through Java serialization.
 * writeToParcel writes the list with writeList. CREATOR rebuilds it through the Parcel
 * constructor, which reads the list back with the Statuses class loader so the element classes can
 * be resolved.
 */
package com.elranex.minioa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StatusesList implements Parcelable,Serializable
{
	private static final long serialVersionUID = 1L;
	public List<Statuses>	list	= new ArrayList<Statuses>();
	public StatusesList()
	{
	}
	public StatusesList(Parcel in)
	{
		this.list = in.readArrayList(Statuses.class.getClassLoader());
	}  
	/**
	 * Adopts the given list without copying it, and getList hands out the same instance, so
	 * changes made through either side are shared.
	 */
	public StatusesList(List<Statuses> list)
	{
		this.list = list;
	}

	public void add(Statuses item)
	{
		list.add(item);
	}
	
	public void addAll(List<Statuses> items)
	{
		list.addAll(items);
	}

	public List<Statuses> getList()
	{
		return list;
	}

	public void writeToParcel(Parcel dest, int arg1)
	{
		dest.writeList(list);
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	public static final Parcelable.Creator<StatusesList> CREATOR = new Parcelable.Creator<StatusesList>() {
		public StatusesList[] newArray(int size)
		{
			return new StatusesList[size];
		}

		public StatusesList createFromParcel(Parcel in)
		{			
			return new StatusesList(in);
		}
	};
}
