/*
 * Wraps a list of PersonWheelItem entries and picks one by its type value.
 */
package com.elranex.minioa.entity.person;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.myenum.PersonWheelTypeEnum;
import com.elranex.minioa.util.StringUtils;

import java.util.List;

public class PersonWheelData extends NetDataBaseEntity{
	@JSONField(name = "list")
	public List<PersonWheelItem> list;
	
	/**
	 * Returns a new empty item when the list is null or has no item of that type. On a match it
	 * folds dreams into values after a newline and clears dreams on the stored item itself, so a
	 * second call leaves that item unchanged.
	 */
	public PersonWheelItem getItemByType(PersonWheelTypeEnum type)
	{
		int typeId = type.GetValue();
		if(list==null){
			return new PersonWheelItem();
		}
		else{
			for(PersonWheelItem item:list)
			{
				if(item.type==typeId){
					String value = item.getContent(PersonWheelItem.VALUES_KEY);
					String dream = item.getContent(PersonWheelItem.DREAMS_KEY);
					if(StringUtils.IsNullOrEmpty(value)){
						value = "";
					}
					if(StringUtils.IsNullOrEmpty(dream)){
						dream = "";
					}
					item.values = value + (StringUtils.IsNullOrEmpty(dream) ? "" : "\n"+dream);
					item.dreams = "";
					return item;
				}
			}
			return new PersonWheelItem();
		}
	}
}
