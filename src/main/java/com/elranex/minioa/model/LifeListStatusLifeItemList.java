/*
 * Keeps a month's plans, each with its own status list, and lays them out as one flat row list:
 * each plan gives one header row followed by its locally counted status rows. execPos rebuilds
 * headPosList, the row of each plan's header, and localStausCount, the total row count including
 * headers. getTypeByPos, getLife, getStaus and getStatusPos all read headPosList, so any change to
 * expansion or to a status list must be followed by execPos before positions are looked up. The
 * setExpand overloads, setExpandByLifeId, removeStatus and insertNewStatus call execPos
 * themselves; addStatus and both setStatus overloads do not.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.LifeListStatusLifeItem;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;

import java.util.ArrayList;
import java.util.List;

/**
 * 一般计划接口数据抽象
 * @see 使用方式：
 * 1， 状态批量添加完成后调用 execPos
 * 2， 控制状态的按键状态 使用 clear和execLocalStatusCount
 *
 */
public class LifeListStatusLifeItemList extends NetDataBaseEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * Equals the -1 that indexOf returns, so a getTypeByPos result equal to this marks a position
	 * that is not a plan header.
	 */
	public static int TYPE_STATUS = -1;
	
	//年月
	@JSONField(name="sdate")
	public String sDate = "";
	
	@JSONField(name="list")
	public ArrayList<LifeListStatusLifeItem> calenderItemBaseInfoList = new ArrayList<LifeListStatusLifeItem>();
	
	/**
	 * Header row of each plan, in plan order, as filled by execPos; entry i belongs to
	 * calenderItemBaseInfoList.get(i).
	 */
	public List<Integer> headPosList = new ArrayList<Integer>();
	
	/**
	 * Total rows, headers included, as of the last execPos; clear sets it back to 0 without
	 * touching headPosList.
	 */
	public int localStausCount = 0;
	
	/**
	 * Set only by setExpand(boolean); the per-plan overloads leave it unchanged.
	 */
	private boolean expand = false;
	
	/** 清除显示属性  */
	public void clear() {
		localStausCount = 0;
	}
	
	
	/**
	 * Counts every status in every plan whatever the expansion state; a null list gives 0.
	 */
	public int getStatusCount() {
		
		if (calenderItemBaseInfoList == null) {
			return 0;
		}
		else {
            int i = 0;
			for (LifeListStatusLifeItem lifeItem : calenderItemBaseInfoList) {
				i += lifeItem.statusesList.size();
			}
			return i;
		}
		
	}

    /**
     * 各计划本地状态数之和，再加上计划头的数目
     */
    private int getLocalStatusCount() {

        if (calenderItemBaseInfoList == null) {
            return 0;
        }
        else {
            int i = 0;
            for (LifeListStatusLifeItem lifeItem : calenderItemBaseInfoList) {
                i += lifeItem.getLocalStatusCount();
            }
            // Adding the list size counts one header row per plan, e.g. local counts 2 and 3 give
            // 2 + 3 + 2 = 7 rows.
            return i + calenderItemBaseInfoList.size();
        }
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
        if (calenderItemBaseInfoList == null) {
            return;
        }
        for (LifeListStatusLifeItem lifeItem : calenderItemBaseInfoList) {
            lifeItem.setExpand(expand);
        }
        execPos();
    }

	/** 执行时必须和 execPos 执行*/
	public void setExpand(boolean expand, int pos) {
		
		if (calenderItemBaseInfoList == null) {
			return;
		}
		// Header rows were added in plan order, so the index of pos in headPosList is the plan
		// index; a status row gives -1 and is ignored.
		int lifeIndex = headPosList.indexOf(pos);
		if (lifeIndex == -1) {
			return;
		}
		calenderItemBaseInfoList.get(lifeIndex).setExpand(expand);
        execPos();
	}

    public void setExpandByLifeId(boolean expand, int lifeId) {

        if (calenderItemBaseInfoList == null) {
            return;
        }
        // Looks the plan up with a probe holding only the id, so the match depends on how
        // LifeListStatusLifeItem defines equality.
        LifeListStatusLifeItem item = new LifeListStatusLifeItem();
        item.id = lifeId;
        int lifeIndex = calenderItemBaseInfoList.indexOf(item);
        if (lifeIndex == -1) {
            return;
        }


        // An unchanged state returns early and skips the execPos recomputation.
        if (calenderItemBaseInfoList.get(lifeIndex).getExpand() == expand){
            return;
        }

        calenderItemBaseInfoList.get(lifeIndex).setExpand(expand);
        execPos();
    }


    public boolean getExpand(){
        return expand;
    }

    /**
     * 此处展开和非展开的坑很大。只需要记住一点所有展开和非展开属性必须要执行。
     * 在一个接口执行多次放一次之前需要处理展开问题
     */
	public void execPos() {

		headPosList.clear();

		int headPos = 0;

		for (int i = 0; i < calenderItemBaseInfoList.size(); i++) {

			// From the second plan on, headPos points at the previous plan's last row, so one more
			// step reaches the next header.
			if (i != 0) {
                headPos += 1;
            }

			// The plan's local count is refreshed first so the header step below reflects its
			// current expansion. Example with counts 2 and 3: headers land at 0 and 3, statuses
			// fill rows 1 to 2 and 4 to 6.
			calenderItemBaseInfoList.get(i).execLocalStatusCount();

			headPosList.add(headPos);
			headPos += calenderItemBaseInfoList.get(i).getLocalStatusCount();
		}
        localStausCount = getLocalStatusCount();
	}
	
	/* 返回-1代表状态，否则为计划头的下标 */
	public int getTypeByPos(int pos) {
		return headPosList.indexOf(pos);
	}

	
	public LifeListStatusLifeItem getLife(int pos) {
		// For a status row this is -1, so null is returned instead of a plan.
		int lifeIndex = getTypeByPos(pos);
		if (lifeIndex == TYPE_STATUS)
		{
			return null;
		}

		return calenderItemBaseInfoList.get(lifeIndex);
	}

    /**
     * 此处有个坑。每次Notifydata之前必须要执行一次execPos();
     */
    public Statuses getStaus(int pos) {
        // ret holds plan index and status index; -1 means pos is a header row.
        int[] ret = getStatusPos(pos);
        if (ret[0] == -1)
        {
            return null;
        }
        return calenderItemBaseInfoList.get(ret[0]).statusesList.get(ret[1]);
    }

	/**
	 * 
	 * @param pos
	 * @return int[0] = life;  int[1]=status in the life;
	 */
	public int[] getStatusPos(int pos) {

		int[] ret = new int[]{-1,-1};

		int type = getTypeByPos(pos);
		if (type != TYPE_STATUS)
		{
			return ret;
		}
		
		// Walking back from the last header finds the nearest header at or before pos; one is
		// subtracted for the header row itself. With headers 0 and 3, pos 5 gives plan 1, status 5
		// - 3 - 1 = 1.
		for (int i=headPosList.size() - 1; i>=0; i--) {
			int headPos = headPosList.get(i);
			if (pos >= headPos) {
				ret[0] = i;
				ret[1] = pos-headPos - 1;
				break;
			}
		}
		
		return ret;
	}


	/**
	 * Matches by sid through a probe Statuses, removes only the first match and lowers that plan's
	 * count; execPos runs even when nothing was removed.
	 */
	public void removeStatus(int statusId) {
		Statuses status = new Statuses();
		status.sid = statusId;
		for (int i=0; i<calenderItemBaseInfoList.size(); i++) {
			int index = calenderItemBaseInfoList.get(i).statusesList.indexOf(status);
			if (index >= 0) {
				calenderItemBaseInfoList.get(i).statusesList.remove(index);
                calenderItemBaseInfoList.get(i).addStatusCount(-1);
				break;
			}
		}

        execPos();

	}
	
	
	/**
	 * Puts the status first in its plan's list and raises that plan's count by one; a lifeid with
	 * no matching plan changes nothing.
	 */
	public void insertNewStatus(Statuses status) {
		int lifeId = status.lifeid;
		LifeListStatusLifeItem life = new LifeListStatusLifeItem();
		life.id = lifeId;
		int lifeIndex = calenderItemBaseInfoList.indexOf(life);
		if (lifeIndex == -1) {
			return;
		}
		calenderItemBaseInfoList.get(lifeIndex).statusesList.add(0, status);
        calenderItemBaseInfoList.get(lifeIndex).addStatusCount(1);
		execPos();

	}
	
	/**
	 * Appends only when no equal status is already in the plan; it changes neither counts nor
	 * positions, so the class doc asks for execPos after a batch of adds.
	 */
	public void addStatus(Statuses status) {

		int lifeId = status.lifeid;
		LifeListStatusLifeItem life = new LifeListStatusLifeItem();
		life.id = lifeId;
		int lifeIndex = calenderItemBaseInfoList.indexOf(life);
		if (lifeIndex == -1) {
			return;
		}
		if (calenderItemBaseInfoList.get(lifeIndex).statusesList.indexOf(status) >= 0)
		{
			return;
		}
		calenderItemBaseInfoList.get(lifeIndex).statusesList.add(status);

	}
	
	/**
	 * Replaces the status at a flat row position; a header position leaves everything unchanged,
	 * and since the list size stays the same no execPos follows.
	 */
	public void setStatus(int pos, Statuses status) {
		int[] ret = getStatusPos(pos);

		if (ret[0] == -1)
		{
			return;
		}
		
		calenderItemBaseInfoList.get(ret[0]).statusesList.set(ret[1], status);
	}
	
	/**
	 * Replaces the element equal to status inside its own plan; an unknown plan or status leaves
	 * the list untouched.
	 */
	public void setStatus(Statuses status) {

		int lifeId = status.lifeid;
		LifeListStatusLifeItem life = new LifeListStatusLifeItem();
		life.id = lifeId;
		int lifeIndex = calenderItemBaseInfoList.indexOf(life);
		if (lifeIndex == -1) {
			return;
		}

		
		int statusPos = calenderItemBaseInfoList.get(lifeIndex).statusesList.indexOf(status);
		if (statusPos == -1)
		{
			return;
		}
		
		calenderItemBaseInfoList.get(lifeIndex).statusesList.set(statusPos, status);
	}
}
