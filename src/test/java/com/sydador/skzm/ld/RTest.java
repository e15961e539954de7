/*
 * Checks, under Robolectric, that the generated R class and the packaged resources agree. One test
 * walks every id field by reflection and asks Resources for that id's name. The other loads each
 * resource kind and checks selected values: layouts, drawables, strings, styles, colors, dimens,
 * an XML file and two styleable sets. Both tests read ids through the shared context and resources
 * fields of the Robolectric application.
 */
package com.sydador.skzm.ld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources resources = context.getResources();

    @Test
    public void everyIdNamesItsResource() throws Exception {
        int count = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable holds int arrays and attribute indices rather than resource ids, so
            // getResourceName does not apply to its fields.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field field : type.getDeclaredFields()) {
                // getInt(null) reads the static id; the expected name joins package, nested class
                // name as type and field name, e.g. "com.sydador.skzm.ld:string/app_name".
                assertEquals("com.sydador.skzm.ld:" + type.getSimpleName() + "/" + field.getName(),
                        resources.getResourceName(field.getInt(null)));
                count++;
            }
        }
        // Total of id fields outside styleable, so adding or removing any resource changes it.
        assertEquals(951, count);
        assertEquals(R.string.app_name, context.getApplicationInfo().labelRes);
        assertEquals(R.drawable.ic_launcher, context.getApplicationInfo().icon);
    }

    @Test
    public void eachKindLoads() throws Exception {
        LayoutInflater inflater = LayoutInflater.from(context);
        for (Field field : R.layout.class.getDeclaredFields()) {
            assertNotNull(field.getName(), inflater.inflate(field.getInt(null), null));
        }
        for (Field field : R.drawable.class.getDeclaredFields()) {
            assertNotNull(field.getName(), resources.getDrawable(field.getInt(null), null));
        }
        assertNotNull(resources.getDrawable(R.mipmap.ic_launcher_round, null));
        for (Field field : R.string.class.getDeclaredFields()) {
            assertFalse(field.getName(), resources.getString(field.getInt(null)).isEmpty());
        }
        for (Field field : R.style.class.getDeclaredFields()) {
            // No assertion; the loop passes as long as every style applies to the theme without
            // throwing.
            context.getTheme().applyStyle(field.getInt(null), true);
        }
        assertEquals(0xFFFFFFFF, resources.getColor(R.color.white, null));
        assertEquals(0, resources.getColor(R.color.kkk_transparent, null));
        for (Field field : R.color.class.getDeclaredFields()) {
            // Likewise each color here only has to resolve.
            resources.getColor(field.getInt(null), null);
        }
        // dp_15 is 15dp, _dp_15 is -15dp, ld_sp_13 is 13sp
        Pattern sized = Pattern.compile("(_?)(dp|ld_sp)_(\\d+)");
        // Only dimens whose names fit the pattern get their value checked; the rest are just
        // loaded.
        for (Field field : R.dimen.class.getDeclaredFields()) {
            float value = resources.getDimension(field.getInt(null));
            Matcher matcher = sized.matcher(field.getName());
            if (matcher.matches()) {
                float size = TypedValue.applyDimension(matcher.group(2).equals("dp") ? TypedValue.COMPLEX_UNIT_DIP
                        : TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(matcher.group(3)), resources.getDisplayMetrics());
                // The groups give sign, unit and magnitude; at density 2, _dp_15 gives size 30 and
                // expects -30 within 0.01.
                assertEquals(field.getName(), matcher.group(1).isEmpty() ? size : -size, value, 0.01f);
            }
        }

        XmlPullParser parser = resources.getXml(R.xml.ld_sdk_apk_file);
        // Skips the document start and any prolog events until the root element is reached.
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        assertEquals("paths", parser.getName());

        AttributeSet attributes = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.mode, "right")
                .addAttribute(R.attr.touchModeAbove, "fullscreen")
                .addAttribute(R.attr.behindOffset, "@dimen/dp_15")
                .build();
        TypedArray sliding = context.obtainStyledAttributes(attributes, R.styleable.SlidingMenu);
        // Enum attributes come back as their declared integers; the test expects 1 both for mode
        // "right" and for touchModeAbove "fullscreen".
        assertEquals(1, sliding.getInt(R.styleable.SlidingMenu_mode, -1));
        assertEquals(1, sliding.getInt(R.styleable.SlidingMenu_touchModeAbove, -1));
        // The dimen reference must resolve to the same pixel value as reading dp_15 directly.
        assertEquals(resources.getDimension(R.dimen.dp_15), sliding.getDimension(R.styleable.SlidingMenu_behindOffset, 0), 0f);
        sliding.recycle();
        TypedArray auto = context.obtainStyledAttributes(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layout_auto_basewidth, "width|margin").build(), R.styleable.AutoLayout_Layout);
        // A flag attribute ORs the values named with "|", so width and margin combine to 17.
        assertEquals(1 | 16, auto.getInt(R.styleable.AutoLayout_Layout_layout_auto_basewidth, 0));
        auto.recycle();

        // The id just past this layout is expected to name no layout, so inflating it must throw.
        assertThrows(Resources.NotFoundException.class,
                () -> inflater.inflate(R.layout.ld_wechat_h5_dialog_layout + 1, null));
    }
}
