/*
 * Maps a weather description to a drawable resource id and two background colors. The text must
 * equal a word in one of the lists exactly, and the lists are tested in a fixed order, so the
 * first list that contains it wins.
 */
package app.newscard.model;

import android.graphics.Color;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.Arrays;
import java.util.List;

public class WeatherColorMapper {

    static List<String> sunnyWords = Arrays.asList("晴", "大部晴朗");
    static List<String> rainWords = Arrays.asList("阵雨", "局部阵雨", "小阵雨", "强阵雨", "雨", "小到中雨", "中到大雨", "大到暴雨", "冻雨", "小雨", "中雨", "大雨", "暴雨", "大暴雨", "特大暴雨");
    static List<String> snowWords = Arrays.asList("阵雪", "小阵雪", "小雪", "中雪", "大雪", "暴雪", "雪", "小到中雪", "雨夹雪");
    static List<String> cloudyWords = Arrays.asList("多云", "少云", "阴");
    static List<String> hazeWords = Arrays.asList("霾", "雾", "冻雾", "浮尘", "扬沙");
    static List<String> thunderstormWords = Arrays.asList("雷电", "雷暴", "雷阵雨");
    static List<String> hailWords = Arrays.asList("雷阵雨伴有冰雹", "冰雹", "冰针", "冰粒");
    /**
     * "扬沙" also appears in hazeWords; haze is tested first, so that word always gets the haze
     * result.
     */
    static List<String> sandstormWords = Arrays.asList("沙尘暴", "尘卷风", "扬沙", "强沙尘暴");

    /**
     * 获取传入天气描述对应的图片资源id和背景色
     * @param weatherDesc 天气描述
     * @return result: int[0]: 图片资源id（无匹配时为-12345）; int[1], int[2]: 背景颜色
     */
    public static int[] getWeatherColors(String weatherDesc)
    {
        // Defaults returned for blank input or no match: -12345 marks that no image applies, with
        // two default colors.
        int[] result = new int[] {-12345, Color.parseColor("#72A0FE"), Color.parseColor("#4C4CFF")};

        // Blank input, as judged by StringUtil.isBlank, returns the defaults before any list
        // lookup.
        if(StringUtil.isBlank(weatherDesc))
        {
            return result;
        }

        // Matching is by whole-string equality, so "雨" hits the rain list, while a combined text
        // such as "晴转多云" matches no list and keeps the defaults.
        if (sunnyWords.contains(weatherDesc))
        {
            result[0] = R.drawable.news_weather_sunny;
            result[1] = Color.parseColor("#66E5FF");
            result[2] = Color.parseColor("#0095FF");
        }
        else if (rainWords.contains(weatherDesc))
        {
            result[0] = R.drawable.news_weather_rain;
            result[1] = Color.parseColor("#4ABEEA");
            result[2] = Color.parseColor("#14C9B4");
        }
        else if (snowWords.contains(weatherDesc))
        {
            result[0] = R.drawable.news_weather_snow;
            result[1] = Color.parseColor("#ACD2E6");
            result[2] = Color.parseColor("#8DB3D9");
        }
        else if (cloudyWords.contains(weatherDesc))
        {
            result[0] = R.drawable.news_weather_cloudy;
            result[1] = Color.parseColor("#4BC3FF");
            result[2] = Color.parseColor("#407FFF");
        }
        else if (hazeWords.contains(weatherDesc))
        {
            result[0] = R.drawable.news_weather_haze;
            result[1] = Color.parseColor("#C3C7D9");
            result[2] = Color.parseColor("#ADB8CC");
        }
        else if (thunderstormWords.contains(weatherDesc))
        {
            result[0] = R.drawable.news_weather_thunderstorm;
            result[1] = Color.parseColor("#4E67E4");
            result[2] = Color.parseColor("#153982");
        }
        else if (sandstormWords.contains(weatherDesc))
        {
            result[0] = R.drawable.news_weather_sandstorm;
            result[1] = Color.parseColor("#EDD663");
            result[2] = Color.parseColor("#CCA24E");
        }
        else if(hailWords.contains(weatherDesc))
        {
            result[0] = R.drawable.news_weather_bingbao;
            result[1] = Color.parseColor("#A9BDD1");
            result[2] = Color.parseColor("#6C7994");
        }

        // A new array is built on each call, so the caller may modify it.
        return result;
    }
}
