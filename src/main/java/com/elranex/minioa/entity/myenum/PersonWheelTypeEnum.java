/*
 * Lists six life areas with int codes 1 to 6 and maps each code to a Chinese label through a
 * switch.
 */
package com.elranex.minioa.entity.myenum;

public enum PersonWheelTypeEnum {
    Health(1),
    Culture(2),
    Education(3),
    Spirit(4),
    Career(5),
    Family(6);

    private int value;

    PersonWheelTypeEnum(int value) {
        this.value = value;
    }

    public int GetValue() {
        return value;
    }

    /**
     * Passes this constant's own code to the static lookup, so each of the six constants gets a
     * non-empty label.
     */
    public String getName() {

        return getName(this.value);
    }

    /**
     * A code outside 1 to 6 matches no case and returns the empty string, never null.
     */
    public static String getName(int value){
        String name = "";
        switch (value) {
            case 1:
                name = "身体健康";
                break;

            case 2:
                name = "社交文化";
                break;

            case 3:
                name = "心智教育";
                break;
            case 4:
                name = "精神道德";
                break;
            case 5:
                name = "事业理财";
                break;
            case 6:
                name = "家庭天伦";
                break;
        }
        return name;
    }
}
