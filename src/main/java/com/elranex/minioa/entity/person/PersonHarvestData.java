/*
 * Groups Statuses by the month of their eventdate into PersonHarvestLevel1 groups and flattens
 * them for a list view. Each group contributes a header row, followed by its statuses only while
 * it is expanded. notifyDataSetChanged rebuilds mHeaderIndex and the row count, and it must follow
 * any change to the groups or expand flags before positions are used. Row lookups turn a position
 * into a group index and child index through mHeaderIndex, edits by Statuses search the groups
 * with indexOf, and updateStatus rebuilds the whole grouping.
 */
package com.elranex.minioa.entity.person;

import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PersonHarvestData extends  NetDataBaseEntity {
	public static int TYPE_STATUS = 1;
	private int count = 0;
	private boolean expand = true;
	public List<PersonHarvestLevel1> list = new ArrayList<PersonHarvestLevel1>();
	public ArrayList<Integer> mHeaderIndex = new ArrayList<Integer>();
	
	
	public int getCount() {
		return count;
	}
	
	/**
	 * Example: an expanded group with 2 statuses followed by a collapsed group gives headers at 0
	 * and 3 and a count of 4. Each later header sits one past the previous group's last visible
	 * row. With no groups the count is 0, not 1.
	 */
	public void notifyDataSetChanged()
	{
		int pos = 0;
		ArrayList<Integer> tmpIndex = new ArrayList<Integer>();
		for(int i=0;i<list.size();i++){
			if(i!=0) pos++;
			list.get(i).notifyDataSetChanged();
			tmpIndex.add(pos);
			pos += list.get(i).getCount();
		}
		mHeaderIndex = tmpIndex;
		count = pos+1;
		if(list.size()==0)
			count=0;
	}
	
	/**
	 * Returns the full size of the group whose header is at position, whatever its expand state,
	 * and 0 for non-header rows.
	 */
	public int getChildCount(int position)
	{
		int i = mHeaderIndex.indexOf(position);
		if(i==-1)return 0;
		return list.get(i).getDataCount();
	}
	
	/**
	 * Only zeroes the row count; the groups and the header index stay until the next
	 * notifyDataSetChanged.
	 */
	public void clear() {
		count = 0;
	}
	
	public boolean getExpand(){
		return expand;
	}
	
	/**
	 * Non-header rows report true.
	 */
	public boolean getExpand(int position) {
		int i = mHeaderIndex.indexOf(position);
		if(i==-1)return true;
		return list.get(i).getExpand();
	}
	
	public void setExpand(boolean expand)
	{
		this.expand = expand;
		if(list==null)
			return;
		for(PersonHarvestLevel1 level : list)
		{
			level.setExpand(expand);
		}
		notifyDataSetChanged();
	}
	
	public void setExpand(boolean expand,int position)
	{
		if(list==null)
			return;
		int i = mHeaderIndex.indexOf(position);
		if(i==-1)return;
		list.get(i).setExpand(expand);
		notifyDataSetChanged();
	}
	
	/**
	 * 0 marks a header and 1 (TYPE_STATUS) a status row.
	 */
	public int getTypeByPos(int position)
	{
		if(mHeaderIndex.indexOf(position)>=0){
			return 0;
		}
		return 1;
	}
	
	public Statuses getStaus(int pos){
		int[] spos = getStatusPos(pos);
		if(spos[0]==-1)return null;
		return list.get(spos[0]).list.get(spos[1]);
	}
	
	public PersonHarvestLevel1 getHeader(int pos) {
		int i = mHeaderIndex.indexOf(pos);
		if(i==-1) return null;
		return list.get(i);
	}
	
	/**
	 * Returns {group, child}, or {-1,-1} for a header row; with headers at 0 and 3, row 5 gives
	 * {1, 1}.
	 */
	public int[] getStatusPos(int pos){
		int[] ret = {-1,-1};
		if(getTypeByPos(pos)!=TYPE_STATUS) return ret;
		for(int i=mHeaderIndex.size()-1;i>=0;i--){
			int index = mHeaderIndex.get(i); 
			if(pos>=index){
				ret[0] = i;
				ret[1] = pos-index-1;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * Looks up a Statuses carrying only the sid, so a hit depends on Statuses.equals. Only the
	 * first match is removed, and a group left empty is dropped.
	 */
	public void removeStatusById(int statusId)
	{
		Statuses st = new Statuses();
		st.sid = statusId;
		for(int i=0;i<list.size();i++){
			int index = list.get(i).list.indexOf(st);
			if(index<0){
				continue;
			}
			list.get(i).removeStatusByIndex(index);
			if(list.get(i).list.size()==0)
				list.remove(i);
			break;
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the matching status and then regroups everything, since the new eventdate may fall
	 * in another month.
	 */
	public void updateStatus(Statuses newStatus){
		for(int i=0;i<list.size();i++){
			int index = list.get(i).list.indexOf(newStatus);
			if(index<0)
				continue;
			list.get(i).list.set(index, newStatus);
			break;
		}
		resetAll();
	}
	
	/**
	 * Neither setStatus overload refreshes the counts; each only swaps the object in place.
	 */
	public void setStatus(int pos,Statuses newStatus){
		int[] spos = getStatusPos(pos);
		if(spos[0]==-1)return;
		list.get(spos[0]).list.set(spos[1],newStatus);
	}
	/**
	 * Finds the group by the month of newStatus.eventdate, and does nothing if that month has no
	 * group or the status is not in it.
	 */
	public void setStatus(Statuses newStatus){
		PersonHarvestLevel1 phl = new PersonHarvestLevel1();
		phl.eventdate = newStatus.eventdate;
		int i = list.indexOf(phl);
		if(i==-1)return;
		int newPos = list.get(i).list.indexOf(newStatus);
		if(newPos==-1)return;
		list.get(i).list.set(newPos, newStatus);
	}
	
	/**
	 * An unseen month gets a new group at the end of the list. Nothing is sorted or recounted
	 * here, so callers follow with sort and notifyDataSetChanged, as resetAll does.
	 */
	public void insertStatus(Statuses newStatus)
	{
		PersonHarvestLevel1 phl = new PersonHarvestLevel1();
		phl.eventdate = newStatus.eventdate;
		int i = list.indexOf(phl);
		if(i==-1){
			list.add(phl);
			i = list.size()-1;
		}
		list.get(i).insertStatus(newStatus);
	}
	
	/**
	 * Orders by eventdate descending, newest month first.
	 */
	public void sort(){
		Collections.sort(this.list, new Comparator<PersonHarvestLevel1>() {
			@Override
			public int compare(PersonHarvestLevel1 lhs,
					PersonHarvestLevel1 rhs) {
				return rhs.eventdate.compareTo(lhs.eventdate);
			}
		});
	}

	/**
	 * Rebuilds every group from scratch, so all groups come back expanded, because new
	 * PersonHarvestLevel1 objects start with expand true.
	 */
	private void resetAll(){
		if(this.list==null) return;
		List<Statuses> allStatus = new ArrayList<Statuses>();
		for(PersonHarvestLevel1 level:list){
			if(level.list!=null)
				allStatus.addAll(level.list);
		}
		
		this.list = new ArrayList<PersonHarvestLevel1>();
		mHeaderIndex = new ArrayList<Integer>();
		this.count = 0;
		
		for(Statuses s:allStatus)
		{
			insertStatus(s);
		}
		
		sort();
		notifyDataSetChanged();
	}
}
