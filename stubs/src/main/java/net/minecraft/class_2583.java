// Stand-in for Minecraft 1.21.1's text.Style (intermediary class_2583): an immutable text style; each with-method gives a new one.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null); // EMPTY

    private final class_124 color;
    private final Boolean bold;
    private final Boolean italic;
    private final Boolean underlined;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(class_124 color, Boolean bold, Boolean italic, Boolean underlined, class_2558 clickEvent, class_2568 hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.italic = italic;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    /** Sets the colour of a colour formatting; a modifier such as BOLD clears the colour, as in the game. */
    public class_2583 method_10977(class_124 color) {
        class_124 newColor = color != null && color.method_532() != null ? color : null;
        return new class_2583(newColor, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_30938(Boolean underlined) {
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(color, bold, italic, underlined, clickEvent, hoverEvent);
    }

    /** Adds one formatting: a colour replaces the colour, BOLD and ITALIC switch on. */
    public class_2583 method_27706(class_124 formatting) {
        if (formatting == class_124.field_1067) {
            return new class_2583(color, true, italic, underlined, clickEvent, hoverEvent);
        }
        if (formatting == class_124.field_1056) {
            return new class_2583(color, bold, true, underlined, clickEvent, hoverEvent);
        }
        return method_10977(formatting);
    }

    public class_2583 method_27705(class_124... formattings) {
        class_2583 style = this;
        for (class_124 formatting : formattings) {
            style = style.method_27706(formatting);
        }
        return style;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        if (color != null) {
            sb.append("color=").append(String.format("#%06X", color.method_532())).append(',');
        }
        if (bold != null) {
            sb.append("bold=").append(bold).append(',');
        }
        if (italic != null) {
            sb.append("italic=").append(italic).append(',');
        }
        if (underlined != null) {
            sb.append("underlined=").append(underlined).append(',');
        }
        if (clickEvent != null) {
            sb.append("clickEvent=").append(clickEvent).append(',');
        }
        if (hoverEvent != null) {
            sb.append("hoverEvent=").append(hoverEvent).append(',');
        }
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
        }
        return sb.append('}').toString();
    }
}
