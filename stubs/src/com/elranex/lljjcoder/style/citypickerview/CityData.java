/*
 * Part of the stand-in for the vendored city picker: the small province / city / district table
 * CityPickerView offers. It is a sample, not the full list of China's divisions.
 */
package com.elranex.lljjcoder.style.citypickerview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class CityData {

    /** One line per city: province / city / districts separated by spaces. */
    private static final String[] LINES = {
            "北京市/北京市/东城区 西城区 朝阳区 海淀区",
            "广东省/广州市/越秀区 天河区 海珠区",
            "广东省/深圳市/福田区 南山区 宝安区",
            "四川省/成都市/锦江区 青羊区 金牛区 武侯区 成华区",
            "四川省/绵阳市/涪城区 游仙区",
            "浙江省/杭州市/上城区 西湖区 滨江区",
            "香港特别行政区/香港/中西区 湾仔区 九龙城区",
            "澳门特别行政区/澳门/花地玛堂区 圣安多尼堂区",
            "台湾省/台北市/中正区 大安区 信义区",
    };

    /** The provinces listed only when the picker is told to show Hong Kong, Macao and Taiwan. */
    private static final List<String> GAT = Arrays.asList("香港特别行政区", "澳门特别行政区", "台湾省");

    private CityData() {
    }

    /** Province -> city -> districts, in table order. */
    static Map<String, Map<String, List<String>>> load(boolean showGAT) {
        Map<String, Map<String, List<String>>> provinces = new LinkedHashMap<String, Map<String, List<String>>>();
        for (String line : LINES) {
            String[] parts = line.split("/");
            if (!showGAT && GAT.contains(parts[0])) {
                continue;
            }
            Map<String, List<String>> cities = provinces.get(parts[0]);
            if (cities == null) {
                cities = new LinkedHashMap<String, List<String>>();
                provinces.put(parts[0], cities);
            }
            cities.put(parts[1], new ArrayList<String>(Arrays.asList(parts[2].split(" "))));
        }
        return provinces;
    }
}
