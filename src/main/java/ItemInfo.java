/*
 * Builds tooltip text and runs use checks for inventory items. describeItem and compareItems read
 * an item's char attribute array by fixed positions and append colour-tagged lines to the shared
 * Ui.tooltip: index 0 is the level requirement, 1–4 are combat stats, 5–10 are six stats and 11–21
 * are eleven gem slots. The last three entries hold the upgrade/bind word and a current/max pair.
 * useItem checks player level, sect and potion cooldown from ClientCore before sending a command.
 * Helpers format numbers, choose a colour from keywords in the name and map type codes to labels.
 */
import javax.microedition.lcdui.Graphics;

public final class ItemInfo
{
    /**
     * Indexed by gem slot 0–10 in compareItems and describeItem, so it needs at least eleven
     * entries.
     */
    public static final String[] attrNames = {"T\u0103ng ma\u0301u", "Dame", "Chi\u0301nh xa\u0301c", "Ne\u0301 tra\u0301nh", "T\u00e2\u0301n c\u00f4ng", "Thu\u0309", "S\u01b0\u0301c ma\u0323nh", "Sa\u0301ng ta\u0323o", "Tri\u0301 tu\u00ea\u0323", "Th\u00ea\u0309 l\u01b0\u0323c", "Ne\u0301 tra\u0301nh"};
    /**
     * Used only for type-4 items, indexed by attribute positions 1–5.
     */
    public static final String[] skillNames = {"S\u01b0\u0301c ma\u0323nh", "Sa\u0301ng ta\u0323o", "Tri\u0301 tu\u00ea\u0323", "Th\u00ea\u0309 l\u01b0\u0323c", "Ne\u0301 tra\u0301nh"};
    /**
     * Labels for stat positions 5–10 when the item type is 60 or below.
     */
    public static final String[] statNamesLow = {"T\u0103ng ma\u0301u", "Dame", "Chi\u0301nh xa\u0301c", "Ne\u0301 tra\u0301nh", "T\u00e2\u0301n c\u00f4ng", "Thu\u0309"};
    /**
     * Labels for stat positions 5–10 when the item type is above 60.
     */
    public static final String[] statNamesHigh = {"T\u0103ng ma\u0301u", "S\u01b0\u0301c ma\u0323nh", "Sa\u0301ng ta\u0323o", "Tri\u0301 tu\u00ea\u0323", "Th\u00ea\u0309 l\u01b0\u0323c", "Ne\u0301 tra\u0301nh"};
    /**
     * Labels for attribute positions 1–4 on equipment.
     */
    public static final String[] combatStatNames = {"T\u00e2\u0301n c\u00f4ng", "Thu\u0309", "Dame", "Ne\u0301 tra\u0301nh"};
    /**
     * Indexed by the low byte of the third-from-last attribute. Only values 0–3 have a label.
     */
    public static final String[] bindStates = {"不绑定", "拾取绑定", "Ch\u01b0a ra\u0300ng bu\u00f4\u0323c", "\u0110a\u0303 ra\u0300ng bu\u00f4\u0323c"};
    /**
     * Indexed by getStatGroup, which returns 0–4, matching this array's five entries.
     */
    static public String[] colorNames = {"", "黄", "", "", "?"};
    
    // Groups the digits in threes, separated by spaces.
    public static String formatNumber(int num)
    {
        // StringBuffer rather than StringBuilder keeps this within the older library set that the
        // lcdui import targets.
        StringBuffer formattedNum = new StringBuffer();
        if(num < 0)
        {
            // The sign is written first and the digits are grouped from the absolute value, so the
            // minus never counts toward a group.
            formattedNum.append("-");
            num = -num;
        }
        String str = Integer.toString(num);
        int len = str.length();
        // slen is the length of the leading short group; when it is 0 the first group is a full
        // three digits.
        int slen = len%3;
        for(int i = 0; i < len; i++)
        {
            // A space goes before every digit that starts a new group of three after the leading
            // slen digits. For 1234567: len is 7 and slen is 1, so spaces go before i=1 and i=4,
            // giving "1 234 567". For 123456, slen is 0 and the space goes before i=3, giving "123
            // 456".
            if(i > 0 && i >= slen && (i-slen)%3 == 0)
                formattedNum.append(" ");
            formattedNum.append(str.substring(i, i+1));
        }
        return formattedNum.toString();
    }
    
    public static void drawItemIcon(Graphics graphics, int xPos, int yPos, Item item)
    {
        // Masking keeps only the low 8 bits of the icon id, so a negative byte such as -1 becomes
        // 255.
        IconPainter.drawIcon(graphics, item.iconId&0xff, xPos, yPos, null);
    }
    
    public static boolean isSpecialEquip(Item item)
    {
        // Only types 41–92 take the equipment attribute layout checked below.
        if(item.type < 41 || item.type > 92 || item.attributes == null)
            return false;
        else
        {
            int length = item.attributes.length;
            // The third-from-last entry packs the upgrade level in its high byte and the bind
            // index in its low byte. Here only a bind index of 2 counts.
            if(length > 0 && item.attributes[length-3] != 0 && (item.attributes[length-3]&0xff) == 2)
                return true;
        }
        return false;
    }
    
    public static String getQualityColor(String itemName)
    {
        String qualityColor = "ffffff";
        // Branches run in order and the first keyword found wins. A name with none of the keywords
        // keeps the default white "ffffff".
        if(itemName.indexOf("好汉的") != -1)
            qualityColor = "40f651";
        else if(itemName.indexOf("义士的") != -1 || itemName.indexOf("破碎的") != -1 || itemName.indexOf("崩坏的") != -1 || itemName.indexOf("陈旧的") != -1 || itemName.indexOf("一等") != -1 || itemName.indexOf("一级") != -1)
            qualityColor = "00ffff";
        else if(itemName.indexOf("侠客的") != -1 || itemName.indexOf("二等") != -1 || itemName.indexOf("二级") != -1)
            qualityColor = "00a0e9";
        else if(itemName.indexOf("高手的") != -1 || itemName.indexOf("完整的") != -1 || itemName.indexOf("精致的") != -1 || itemName.indexOf("完美的") != -1 || itemName.indexOf("不凡的") != -1 || itemName.indexOf("三等") != -1 || itemName.indexOf("三级") != -1)
            qualityColor = "eb40f6";
        else if(itemName.indexOf("宗师的") != -1 || itemName.indexOf("四等") != -1 || itemName.indexOf("四级") != -1)
            qualityColor = "f69140";
        else if(itemName.indexOf("神秘的") != -1 || itemName.indexOf("五等") != -1 || itemName.indexOf("五级") != -1 || itemName.indexOf("六级") != -1 || itemName.indexOf("七级") != -1 || itemName.indexOf("八级") != -1)
            qualityColor = "f7ec34";
        return qualityColor;
    }
    
    public static byte getQualityLevel(String qualityText)
    {
        byte qualityLevel = 0;
        // Returns 2, 3 or 4 for the matching keyword groups and 0 for anything else. The "一等"/"一级"
        // style keywords that getQualityColor accepts do not count here.
        if (qualityText.indexOf("高手的") != -1 || qualityText.indexOf("完整的") != -1 || qualityText.indexOf("精致的") != -1 || qualityText.indexOf("完美的") != -1 || qualityText.indexOf("不凡的") != -1)
        {
            qualityLevel = 2;
        }
        else if (qualityText.indexOf("宗师的") != -1)
        {
            qualityLevel = 3;
        }
        else if (qualityText.indexOf("神秘的") != -1)
        {
            qualityLevel = 4;
        }
        return qualityLevel;
    }
    
    private static String getTypeName(Item item)
    {
        String typeName = "";
        byte type = item.type;
        // Unlisted type codes return the empty string.
        if(type == 1)
            typeName = "Ng.li\u00ea\u0323u";
        else if(type == 2)
            typeName = "加血药";
        else if(type == 3)
            typeName = "Mana";
        else if(type == 4)
            typeName = "Th\u01b0\u0323c ph\u00e2\u0309m";
        else if(type == 16)
            typeName = "配方秘籍";
        else if(type == 17)
            typeName = "特殊物品";
        else if(type == 18)
            typeName = "任务物品";
        else if(type == 19)
            typeName = "任务物品(可交易)";
        else if(type == 20)
            typeName = "\u0110a\u0303 ra\u0300ng bu\u00f4\u0323c";
        else if(type == 21)
            typeName = "商城道具";
        else if (type == 22)
            typeName = "请帖";
        else if(type == 24)
            typeName = "兽魂";
        else if(type == 51 || type == 43)
            typeName = "\u0110\u00f4\u0300 thi\u00ea\u0301u l\u00e2m";
        else if(type == 52 || type == 44)
            typeName = "\u0110\u00f4\u0300 t\u01b0\u01a1ng d\u01b0\u01a1ng";
        else if(type == 53 || type == 45)
            typeName = "\u0110\u00f4\u0300 nga mi";
        else if(type == 54 || type == 46)
            typeName = "\u0110\u00f4\u0300 m\u00f4\u0323 dung";
        else if(type == 55 || type == 56)
            typeName = "新手专用";
        else if(type >= 41 && type <= 56)
            typeName = "T\u00f4\u0309ng thi\u00ea\u0301t bi\u0323";
        else if(type >= 61 && type <= 68)
            typeName = "\u0110\u00f4\u0300 m\u00f4n pha\u0301i";
        else if(type >= 69 && type <= 76)
            typeName = "\u0110\u00f4\u0300 m\u00f4n pha\u0301i";
        else if(type >= 77 && type <= 84)
            typeName = "\u0110\u00f4\u0300 m\u00f4n pha\u0301i";
        else if(type >= 85 && type <= 92)
            typeName = "\u0110\u00f4\u0300 m\u00f4n pha\u0301i";
        return typeName;
    }
    
    public static void compareItems(Item currentItem, Item selectedItem)
    {
        String strColor = getQualityColor(currentItem.name);
        // setText replaces any earlier tooltip content; everything after this appends to it.
        Ui.tooltip.setText("<颜色ff00ff>当前装备");
        Ui.tooltip.addLine("<颜色" + strColor + ">" + currentItem.name);
        Ui.tooltip.addLine("<颜色ffffff>" + getTypeName(currentItem));
        strColor = getQualityColor(selectedItem.name);
        Ui.tooltip.addLine("<颜色ff00ff>so sa\u0301nh");
        Ui.tooltip.addLine("<颜色" + strColor + ">" + selectedItem.name);
        Ui.tooltip.addLine("<颜色ffffff>" + getTypeName(selectedItem));
        // Attribute rows are only compared when both items are equipment types 41–92; otherwise
        // the whole tooltip is replaced by the single red line at the end.
        if(currentItem.type >= 41 && currentItem.type <= 92 && selectedItem.type >= 41 && selectedItem.type <= 92)
        {
            if(currentItem.attributes != null && currentItem.attributes.length != 0 && selectedItem.attributes != null && selectedItem.attributes.length != 0)
            {
                // & 0xffff promotes the char to int so it is appended as a number rather than as a
                // character. The same holds on every line below.
                Ui.tooltip.addLine("<颜色ffffff>c\u00e2\u0301p "+(currentItem.attributes[0]&0xffff) + " >> "+(selectedItem.attributes[0]&0xffff));
                for(int boost = 0; boost < 4; boost++)
                {
                    // A row is skipped only when both items have 0 for that stat.
                    if(currentItem.attributes[boost+1] != 0 || selectedItem.attributes[boost+1] != 0)
                        Ui.tooltip.addLine(combatStatNames[boost] + " "+(currentItem.attributes[boost+1]&0xffff) + " >> "+(selectedItem.attributes[boost+1]&0xffff));
                }
                // Both items above 60 or both at or below 60 use the same label array, so each
                // stat can be shown as one "a >> b" row.
                if((currentItem.type > 60 && selectedItem.type > 60) || (currentItem.type <= 60 && selectedItem.type <= 60))
                {
                    for(int stat = 0; stat < 6; stat++)
                    {
                        if(currentItem.attributes[stat+5] != 0 || selectedItem.attributes[stat+5] != 0)
                        {
                            Ui.tooltip.addLine((currentItem.type > 60 ? "<颜色40f651>" + statNamesHigh[stat] : "<颜色40f651>" + statNamesLow[stat]) + " "+(currentItem.attributes[stat+5]&0xffff) + " >> "+(selectedItem.attributes[stat+5]&0xffff));
                        }
                    }
                }
                else
                {
                    // Items on opposite sides of 60 label positions 5–10 with different arrays.
                    // Each side is therefore listed separately against 0, for example "x >> 0" for
                    // the current item and "0 >> y" for the selected one.
                    for(int stat = 0; stat < 6; stat++)
                    {
                        if(currentItem.attributes[stat+5] != 0)
                            Ui.tooltip.addLine((currentItem.type > 60 ? "<颜色40f651>" + statNamesHigh[stat] : "<颜色40f651>" + statNamesLow[stat]) + " "+(currentItem.attributes[stat+5]&0xffff) + " >> 0");
                        if(selectedItem.attributes[stat+5] != 0)
                            Ui.tooltip.addLine((selectedItem.type > 60 ? "<颜色40f651>" + statNamesHigh[stat] : "<颜色40f651>" + statNamesLow[stat]) + " 0" + " >> "+(selectedItem.attributes[stat+5]&0xffff));
                    }
                }
                for(byte gem = 0; gem < 11; gem++)
                {
                    if(currentItem.attributes[gem+11] != 0 || selectedItem.attributes[gem+11] != 0)
                        Ui.tooltip.addLine("<颜色40f651>\u0111a\u0301 " + attrNames[gem] + " "+(currentItem.attributes[gem+11]&0xffff) + " >> "+(selectedItem.attributes[gem+11]&0xffff));
                }
                int currentLength = currentItem.attributes.length;
                int selectedLength = selectedItem.attributes.length;
                if(currentItem.attributes[currentLength-3] != 0 || selectedItem.attributes[selectedLength-3] != 0)
                {
                    // Shifting right by 8 extracts the upgrade level from the high byte. The low
                    // byte is used as the bindStates index on the next line.
                    Ui.tooltip.addLine("<颜色ffffff>n\u00e2ng c\u00e2\u0301p tri\u0300nh \u0111\u00f4\u0323"+(currentItem.attributes[currentLength-3]>>8) + " >> "+(selectedItem.attributes[selectedLength-3]>>8));
                    Ui.tooltip.addLine("<颜色ffffff>" + bindStates[currentItem.attributes[currentLength-3]&0xff] + " >> " + bindStates[selectedItem.attributes[selectedLength-3]&0xff]);
                }
                // The last two entries are printed as current/max for each item, with no colour
                // change, unlike describeItem.
                Ui.tooltip.addLine("<颜色ffffff>\u0110.b\u00ea\u0300n"+(currentItem.attributes[currentLength-2]&0xffff) + "/" + (currentItem.attributes[currentLength-1]&0xffff) + " >> " + (selectedItem.attributes[selectedLength-2]&0xffff) + "/" + (selectedItem.attributes[selectedLength-1]&0xffff));
            }
        }
        else
            Ui.tooltip.setText("<颜色ff0000>ko so sa\u0301nh \u0111c!");
    }
    
    public static void describeItem(int query, Item item)
    {
        String strColor = getQualityColor(item.name);
        // query -1 and 0 replace the tooltip. query 1 appends a header to whatever the tooltip
        // already holds. Any other value adds no header or name and appends to the existing text.
        if(query == -1)
        {
            Ui.tooltip.setText("<颜色" + strColor + ">" + item.name);
        }
        else if(query == 0)
        {
            Ui.tooltip.setText("<颜色ff00ff>当前装备");
            Ui.tooltip.addLine("<颜色" + strColor + ">" + item.name);
        }
        else if(query == 1)
        {
            Ui.tooltip.addLine("<颜色ff00ff>ko \u0111\u01b0\u01a1\u0323c trang bi\u0323");
            Ui.tooltip.addLine("<颜色" + strColor + ">" + item.name);
        }
        byte type = item.type;
        // Type 24 has no type line and no price line; its details come from the item's own fields
        // in the else branch.
        if(type != 24)
        {
            Ui.tooltip.addLine("<颜色ffffff>" + getTypeName(item));
        }
        char[] info = item.attributes;
        int cnt;
        if(type != 21 && type != 24)
            Ui.tooltip.addLine("Gia\u0301"+ item.price);
        // Potions 2–4 and equipment 41–92 carry numeric attribute arrays. Every other type is
        // handled by the else branch.
        if((type >= 2 && type <= 4) || type >= 41 && type <= 92)
        {
            if(info == null || info.length == 0)
            {
                return;
            }
            String strMinLevel = "ffffff";
            // The level requirement turns red when it exceeds the player's current level. The
            // closing white tag resets the colour for the rest of the line.
            if((info[0]&0xffff) > ClientCore.player.level)
            {
                strMinLevel = "ff0000";
            }
            Ui.tooltip.addLine("<颜色"+strMinLevel+">c\u00e2\u0301p"+(info[0]&0xffff) + "<颜色ffffff>");
            // Types 2 and 3 use only position 1 as the restore amount.
            if(type == 2 || type == 3)
                Ui.tooltip.addLine("T\u0103ng+" + (info[1]&0xffff));
            else
            {
                if(type == 4)
                {
                    // Type 4 reads five values at positions 1–5 and then a duration at position 6.
                    for(byte skill = 0; skill < 5; skill++)
                    {
                        if(info[skill+1] != 0)
                            Ui.tooltip.addLine("<颜色55e947>" + skillNames[skill] + " " + (info[skill+1]&0xffff));
                    }
                    Ui.tooltip.addLine("<颜色fdf656>持续时间 "+ (info[6]&0xffff));
                }
                else
                {
                    for(int boost = 0; boost < 4; boost++)
                    {
                        if(info[boost+1] != 0)
                            Ui.tooltip.addLine(combatStatNames[boost] + " "+(info[boost+1]&0xffff));
                    }
                    for(int stat = 0; stat < 6; stat++)
                    {
                        if(info[stat+5] != 0)
                            Ui.tooltip.addLine(type > 60 ? "<颜色40f651>" + statNamesHigh[stat] + " " + (info[stat+5]&0xffff) : "<颜色40f651>" + statNamesLow[stat] + " " + (info[stat+5]&0xffff));
                    }
                    // Socket line: one icon per filled gem slot, then empty icons up to the hole count.
                    if(info[22] != 0)
                    {
                        // The hole count is the high byte of position 22. The low byte is ignored
                        // here.
                        int holes = info[22]>>8;
                        if(holes > 0)
                        {
                            int filled = 0;
                            String sockets = "<颜色45f7f3>\u0111a\u0301/l\u00f4\u0303  ";
                            for(byte gem = 0; gem < 11; gem++)
                            {
                                if(info[gem+11] != 0)
                                {
                                    // The icon tag is chosen by the same slot grouping as
                                    // getStatGroup: 6–10, 4–5, 1 and 3, then 0 and 2.
                                    sockets += (gem >= 6 && gem <= 10 ? "<\u589e\u654814>" : (gem == 4 || gem == 5 ? "<\u589e\u654816>" : (gem == 1 || gem == 3 ? "<\u589e\u654818>" : ((gem == 2 || gem == 0) ? "<\u589e\u654820>" : ""))));
                                    filled++;
                                }
                            }
                            // Empty-socket icons fill the gap from filled up to holes. If filled
                            // is already at or above holes, none are added.
                            for(int hole = filled; hole < holes; hole++)
                            {
                                sockets += "<\u589e\u65480>";
                            }
                            if(sockets != "")
                                Ui.tooltip.addLine(sockets);
                        }
                    }
                    for(byte gem = 0; gem < 11; gem++)
                    {
                        if(info[gem+11] != 0)
                            Ui.tooltip.addLine("<颜色40f651>" + colorNames[getStatGroup(gem)] + "\u0110a\u0301 " + attrNames[gem] +" +"+ (info[gem+11]&0xffff));
                    }
                    cnt = info.length;
                    // An entry of 0 means neither an upgrade level nor a bind index, so the block
                    // is skipped.
                    if(info[cnt-3] != 0)
                    {
                        int upgradeLevel = info[cnt-3]>>8;
                        int bindState = info[cnt-3]&0xff;
                        if(upgradeLevel > 0)
                            Ui.tooltip.addLine("<颜色ffffff>n\u00e2ng c\u00e2\u0301p tri\u0300nh \u0111\u00f4\u0323" + upgradeLevel);
                        if(bindState >= 0)
                            Ui.tooltip.addLine("<颜色ffffff>" + bindStates[bindState]);
                    }
                    // The first value of the last pair is drawn in red when it is 10 or less.
                    if((info[cnt-2]&0xffff) > 10)
                        Ui.tooltip.addLine("<颜色ffffff>\u0110.b\u00ea\u0300n"+(info[cnt-2]&0xffff) + "/" + (info[cnt-1]&0xffff));
                    else
                        Ui.tooltip.addLine("<颜色ff0000>\u0110.b\u00ea\u0300n"+(info[cnt-2]&0xffff) + "/" + (info[cnt-1]&0xffff));
                }
            }
        }
        else
        {
            if(type == 24)
            {
                // Type 24 items show each non-zero field from the Item object instead of the
                // attribute array; exp and level points are always shown.
                if(item.strength > 0)
                    Ui.tooltip.addLine("<颜色ffffff>s\u01b0\u0301c ma\u0323nh<颜色00ff00>" + item.strength);
                if(item.creativity > 0)
                    Ui.tooltip.addLine("<颜色ffffff>sa\u0301ng ta\u0323o<颜色00ff00>" + item.creativity);
                if(item.stamina > 0)
                    Ui.tooltip.addLine("<颜色ffffff>th\u00ea\u0309 l\u01b0\u0323c <颜色00ff00>" + item.stamina);
                if(item.intelligence > 0)
                    Ui.tooltip.addLine("<颜色ffffff>tri\u0301 tu\u00ea\u0323<颜色00ff00>" + item.intelligence);
                if(item.dodge > 0)
                    Ui.tooltip.addLine("<颜色ffffff>ne\u0301 tra\u0301nh<颜色00ff00>" + item.dodge);
                Ui.tooltip.addLine("<颜色ffffff>exp  <颜色ffff00>" + item.exp);
                Ui.tooltip.addLine("<颜色ffffff>\u0111i\u00ea\u0309m l\u00ean c\u00e2\u0301p <颜色ffff00>" + item.levelPoints);
            }
            else
            {
                if(info == null || info.length == 0)
                {
                    return;
                }
                // Types outside the numeric layouts store text in their attribute chars, which are
                // shown as one string.
                Ui.tooltip.addLine(new String(info));
            }
        }
    }
    
    public static boolean useItem(Item item)
    {
        byte type = item.type;
        // The level and sect checks apply only to potions 2–4 and equipment 41–92; other types go
        // straight to the switch.
        if(type >= 2 && type <= 4 || type >= 41 && type <= 92)
        {
            if((item.attributes[0]&0xffff) > ClientCore.player.level)
            {
                ClientCore.messages.show("Ko \u0111u\u0309 c\u00e2\u0301p\uff01", 0xff0000);
                return false;
            }
            if(type >= 61)
            {
                // Types 61–92 form four blocks of eight, each tied to one sect: for example, type
                // 69 gives (69-61)/8 = 1, which needs sect 3.
                if((ClientCore.player.getProfile().sect-2) != (type-61)/8)
                {
                    ClientCore.messages.show("Ko phu\u0300 h\u01a1\u0323p\uff01", 0xff0000);
                    return false;
                }
            }
            else if(type >= 51 && type <= 54)
            {
                // Types 51–54 need sect 2–5; for example, type 52 needs sect 3.
                if(ClientCore.player.getProfile().sect != type-49)
                {
                    ClientCore.messages.show("Ko phu\u0300 h\u01a1\u0323p\uff01", 0xff0000);
                    return false;
                }
            }
            else if(type >= 43 && type <= 46)
            {
                // Types 43–46 map to the same sects 2–5 through type-41.
                if(ClientCore.player.getProfile().sect != type-41)
                {
                    ClientCore.messages.show("Ko phu\u0300 h\u01a1\u0323p\uff01", 0xff0000);
                    return false;
                }
            }
        }
        switch(type)
        {
            // Cases 2 and 3 have no break and fall through to the send in case 4. The type guards
            // keep a type-2 item from also hitting the mana cooldown check.
            case 2:
            {
                if(type == 2)
                {
                    // A potion can be used only while both cooldown entries are equal.
                    // Decrementing entry 0 makes them differ, so a second use is refused until
                    // they match again.
                    if(ClientCore.hpPotionCooldown[0] == ClientCore.hpPotionCooldown[1])
                        ClientCore.hpPotionCooldown[0]--;
                    else
                    {
                        ClientCore.messages.show("药品冷却中！", 0xff0000);
                        return false;
                    }
                }
            }
            case 3:
            {
                if(type == 3)
                {
                    if(ClientCore.mpPotionCooldown[0] == ClientCore.mpPotionCooldown[1])
                        ClientCore.mpPotionCooldown[0]--;
                    else
                    {
                        ClientCore.messages.show("药品冷却中！", 0xff0000);
                        return false;
                    }
                }
            }
            case 4:
            case 15:
            case 16:
            case 17:
                // Types 2, 3, 4, 15, 16 and 17 all end here and send the item with command 78.
                ClientCore.connection.sendItem(item, 78);
                return true;
            case 21:
                // Type 21 sends its id with a leading 1 under command 117 instead of sending the
                // item.
                ClientCore.sendCommand(new int[]{1, item.id}, 117);
                return true;
            default:
                // Other types pass all checks and return true without sending anything.
                return true;
        }
    }
    
    public static void refreshLists()
    {
        // Each command is sent only when its pending list has entries; both may be sent in one
        // call.
        if (Pending.requests.size() > 0)
            ClientCore.sendCommand(null, 47);
        if (Pending.queries.size() > 0)
            ClientCore.sendCommand(null, 94);
    }
    
    // Maps a gem slot to its index in colorNames.
    private static byte getStatGroup(int gemSlot)
    {
        // The groups match the socket icon choice in describeItem, and any slot outside 0–10 falls
        // to index 4.
        if(gemSlot >= 6 && gemSlot <= 10)
            return 0;
        if(gemSlot == 4 || gemSlot == 5)
            return 1;
        if(gemSlot == 1 || gemSlot == 3)
            return 2;
        if(gemSlot == 2 || gemSlot == 0)
            return 3;
        return 4;
    }
}
