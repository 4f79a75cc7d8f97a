/*
 * Shows a client-side log pose panel built only from a CompoundTag snapshot, in three modes: a
 * chart with a scaled map and a track button, a travel list with requirements and a travel or
 * cancel button, and a quest list. The constructor sets the snapshot and update replaces it, then
 * updateRows re-derives the row buttons and the action button's label, state and tooltip. m_86600_
 * calls LogPoseNetwork.requestRefresh every 20 calls and reruns updateRows, while a tab click
 * clears the widgets and lays them out again through rebuild. The selection is a destination id
 * string that falls back to a connected or first destination when it leaves the list.
 */
package br.com.zalrerix.opworldlike.client;

import br.com.zalrerix.opworldlike.logpose.LogPoseNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class LogPoseScreen extends Screen {
    private enum Mode { CHART, QUESTS, TRAVEL }
    private static final int INK = 0xE4EDF1, MUTED = 0x91A5B2, GOLD = 0xF2CB79, TEAL = 0x73DDD0;
    /**
     * Snapshot that every draw and row computation reads; update swaps in a new one.
     */
    private CompoundTag data;
    private Mode mode = Mode.CHART;
    /**
     * Id of the selected destination, or "" when the current list is empty.
     */
    private String selected = "";
    /**
     * offset is the first destination shown in the row buttons and questOffset the first quest
     * card, both clamped before use; refreshTicks counts m_86600_ calls between refresh requests.
     */
    private int offset, questOffset, refreshTicks, panelX, panelW, leftX, rightX, leftW, rightW, top, bottom, visibleRows;
    private final List<Button> rows = new ArrayList<>(); private Button action; private Component mapTooltip;

    public LogPoseScreen(CompoundTag data) { super(text("title")); this.data = data; }
    public void update(CompoundTag snapshot) { data = snapshot; updateRows(); }
    @Override public boolean m_7043_() { return false; }

    @Override protected void m_7856_() {
        // Layout example: f_96543_ = 400 gives panelW 384, panelX 8, leftX 18, leftW 177, rightX
        // 205 and rightW 177; with f_96544_ = 300, bottom is 262 and visibleRows is (262 - 66 -
        // 48) / 20 = 7.
        panelW = Math.min(720, f_96543_ - 16); panelX = (f_96543_ - panelW) / 2; leftX = panelX + 10; leftW = (panelW - 30) / 2;
        rightX = leftX + leftW + 10; rightW = panelW - 20 - leftW - 10; top = 66; bottom = f_96544_ - 38;
        visibleRows = Math.max(1, (bottom - top - 48) / 20); rows.clear();
        int tabW = (panelW - 20) / 3;
        // One tab per Mode, each a third of the inner width; a click resets both offsets and
        // rebuilds, and the current mode's tab gets f_93623_ false.
        for (Mode tab : Mode.values()) { Button b = m_142416_(Button.m_253074_(text("tab." + tab.name().toLowerCase(Locale.ROOT)),button -> { mode = tab; offset = 0; questOffset = 0; rebuild(); }).m_252987_(leftX + tab.ordinal() * tabW, 35, tabW - 2, 20).m_253136_()); b.f_93623_ = mode != tab; }
        m_142416_(Button.m_253074_(CommonComponents.f_130655_, b -> m_7379_()).m_252987_(panelX + panelW - 84, f_96544_ - 28, 74, 20).m_253136_());
        if (mode != Mode.QUESTS) {
            // Each row button reads the list at click time, so a click on a row past the end
            // leaves the selection unchanged.
            for (int i = 0; i < visibleRows; i++) { int row = i; rows.add(m_142416_(Button.m_253074_(Component.m_237119_(), b -> { List<CompoundTag> list = destinations(); if (offset + row < list.size()) selected = list.get(offset + row).m_128461_("id"); updateRows(); }).m_252987_(rightX, top + 13 + i * 20, rightW, 18).m_253136_())); }
            // In travel mode the same button cancels while the snapshot reports pending; in chart
            // mode it only tracks.
            action = m_142416_(Button.m_253074_(text(mode == Mode.CHART ? "track" : "travel"), b -> { if (mode == Mode.CHART) LogPoseNetwork.track(selected); else if (data.m_128471_("pending")) LogPoseNetwork.cancel(); else LogPoseNetwork.travel(selected); }).m_252987_(rightX, bottom - 22, rightW, 20).m_253136_());
        } else action = null;
        updateRows();
    }
    /**
     * m_169413_ runs first so the rebuilt layout does not stack onto the old widgets and rows.
     */
    private void rebuild() { m_169413_(); m_7856_(); }
    /**
     * Visited destinations show in every mode, while charted but unvisited ones are added only in
     * chart mode. The list is rebuilt on every call.
     */
    private List<CompoundTag> destinations() { List<CompoundTag> result = new ArrayList<>(); for (Tag tag : data.m_128437_("destinations", Tag.TAG_COMPOUND)) { CompoundTag t=(CompoundTag)tag; if (t.m_128471_("visited") || mode == Mode.CHART && t.m_128471_("charted")) result.add(t); } return result; }
    private CompoundTag selectedTarget() { return destinations().stream().filter(t -> t.m_128461_("id").equals(selected)).findFirst().orElse(null); }
    private void updateRows() {
        if (mode == Mode.QUESTS) return;
        List<CompoundTag> list = destinations();
        // A selection missing from the list moves to the first connected destination, else to the
        // first entry, else to "".
        if (list.stream().noneMatch(t -> t.m_128461_("id").equals(selected))) selected = list.stream().filter(t -> t.m_128471_("connected")).findFirst().or(() -> list.stream().findFirst()).map(t -> t.m_128461_("id")).orElse("");
        // Clamps the scroll so the last page stays full: 10 destinations with 7 rows allow offsets
        // 0 to 3.
        offset = Math.max(0, Math.min(offset, Math.max(0, list.size() - visibleRows)));
        // Row names use gold when selected, ink when connected and muted otherwise, and the
        // tooltip adds the visit or connection state.
        for (int i = 0; i < rows.size(); i++) { Button b = rows.get(i); b.f_93624_ = offset + i < list.size(); if (b.f_93624_) { CompoundTag t = list.get(offset + i); b.m_93666_(Component.m_237113_(truncate(t.m_128461_("name"), rightW - 14)).m_130938_(s -> s.m_178520_(t.m_128461_("id").equals(selected) ? GOLD : t.m_128471_("connected") ? INK : MUTED))); Component state = !t.m_128471_("visited") ? text("charted_unvisited") : t.m_128471_("connected") ? text("connected") : text("not_connected"); b.m_257544_(Tooltip.m_257550_(Component.m_237113_(t.m_128461_("name")).m_130946_("\n").m_7220_(state))); } }
        if (action != null) {
            CompoundTag t = selectedTarget(); boolean pending = data.m_128471_("pending"); action.m_93666_(text(mode == Mode.CHART ? "track" : pending ? "cancel" : "travel"));
            // Pending keeps the travel button usable so the cancel click works; otherwise travel
            // needs a target, the log pose, an enabled and ready source, no cooldown and an
            // allowed target.
            action.f_93623_ = mode == Mode.CHART ? t != null && data.m_128471_("holdingLogPose") : pending || t != null && data.m_128471_("holdingLogPose") && data.m_128471_("enabled") && data.m_128471_("sourceReady") && data.m_128454_("cooldownTicksRemaining") <= 0 && t.m_128471_("allowed");
            // The tooltip shows only when the button is inactive. Its priority is missing log
            // pose, then cooldown, then disabled, then the target's or snapshot's reason. Cooldown
            // ticks round up to seconds, so 21 ticks show 2.
            String reason = t == null ? "destination_missing" : !t.m_128471_("allowed") ? t.m_128461_("reason") : data.m_128461_("blockReason"); Component why = !data.m_128471_("holdingLogPose") ? reason("missing_log_pose") : data.m_128454_("cooldownTicksRemaining") > 0 ? text("cooldown", (data.m_128454_("cooldownTicksRemaining") + 19) / 20) : !data.m_128471_("enabled") ? reason("disabled") : reason(reason); action.m_257544_(action.f_93623_ ? null : Tooltip.m_257550_(why));
        }
    }
    /**
     * Closes when f_96541_, its f_91074_, or m_6084_ fails. Otherwise it requests a refresh every
     * 20 calls and rederives the rows.
     */
    @Override public void m_86600_() { if (f_96541_ == null || f_96541_.f_91074_ == null || !f_96541_.f_91074_.m_6084_()) { m_7379_(); return; } if (++refreshTicks >= 20) { refreshTicks = 0; LogPoseNetwork.requestRefresh(); } updateRows(); }
    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // mapTooltip resets each frame; drawChart sets it on hover and it is drawn after the
        // widgets.
        m_280273_(g); mapTooltip = null; g.m_280509_(panelX, 7, panelX + panelW, f_96544_ - 7, 0xF213202D); g.m_280509_(panelX, 7, panelX + panelW, 9, 0xFFBE9756);
        // An empty currentName shows the at_sea text instead of an island name.
        g.m_280614_(f_96547_, f_96539_, leftX, 17, GOLD, false); String island=data.m_128461_("currentName"); g.m_280056_(f_96547_, truncate(island.isEmpty()?text("at_sea").getString():island, panelW-110), leftX+94,17,INK,false);
        // Chart and travel share the destination header; only quests replace the whole body.
        if (mode == Mode.QUESTS) drawQuests(g); else { g.m_280614_(f_96547_, text("destinations", destinations().size()), rightX, top, MUTED, false); if (destinations().isEmpty()) wrapped(g,text("no_destinations"), rightX+4, top+20, rightW-8, MUTED, 4); if (mode == Mode.CHART) drawChart(g, mouseX, mouseY); else drawRequirements(g); }
        g.m_280056_(f_96547_, truncate(text("controls").getString(), panelW-104), leftX, f_96544_-22, MUTED, false); super.m_88315_(g,mouseX,mouseY,partialTick); if (mapTooltip != null) g.m_280557_(f_96547_,mapTooltip,mouseX,mouseY);
    }
    private void drawRequirements(GuiGraphics g) {
        int y=top; g.m_280614_(f_96547_,text("requirements"),leftX,y,GOLD,false); y+=17;
        // The claim line turns teal when the claim is optional or owned.
        boolean owned=data.m_128471_("sourceOwned"), required=data.m_128471_("claimRequired"); Component claim=!required?text("claim_optional"):text(owned?"claim_complete":"claim_missing"); wrapped(g,claim,leftX,y,leftW,owned||!required?TEAL:MUTED,2); y+=25;
        // needed is at least 1, so the quest ratio never divides by zero; progress clamps values
        // above 1.
        int quests=data.m_128451_("questsComplete"), needed=Math.max(1,data.m_128451_("questsRequired")); g.m_280614_(f_96547_,text("quests_progress",quests,needed),leftX,y,quests>=needed?TEAL:INK,false); y+=13; progress(g,leftX,y,leftW,(double)quests/needed); y+=14;
        // With no required residence the bar stays empty and the time never turns teal.
        long ticks=data.m_128454_("residenceTicks"), requiredTicks=data.m_128454_("requiredResidenceTicks"); g.m_280614_(f_96547_,text("residence"),leftX,y,INK,false); y+=12; g.m_280056_(f_96547_,time(ticks)+" / "+time(requiredTicks),leftX,y,ticks>=requiredTicks&&requiredTicks>0?TEAL:INK,false); y+=13; progress(g,leftX,y,leftW,requiredTicks<=0?0:(double)ticks/requiredTicks); y+=14;
        // Skips the status when it no longer fits. Its priority is pending (channel seconds or
        // preparing), then cooldown, then source block reason, then a disallowed target, then
        // ready.
        if (y+10>bottom) return; Component status; if (data.m_128471_("pending")) status=data.m_128451_("channelTicksRemaining")>0?text("channel",(data.m_128451_("channelTicksRemaining")+19)/20):text("preparing");
        else if (data.m_128454_("cooldownTicksRemaining")>0) status=text("cooldown",(data.m_128454_("cooldownTicksRemaining")+19)/20);
        else if (!data.m_128471_("sourceReady")) status=reason(data.m_128461_("blockReason")); else { CompoundTag t=selectedTarget(); status=t!=null&&!t.m_128471_("allowed")?reason(t.m_128461_("reason")):text("ready"); } wrapped(g,status,leftX,y,leftW,GOLD,Math.max(1,(bottom-y)/10));
    }
    private void drawQuests(GuiGraphics g) {
        List<CompoundTag> list=new ArrayList<>(); data.m_128437_("quests",Tag.TAG_COMPOUND).forEach(t->list.add((CompoundTag)t));
        // Card height is (bottom - top - 8) / 3 clamped to 36..68, so a span of 196 gives rowH 62
        // and 196 / 65 = 3 visible cards. Scroll input is clamped here.
        if(list.isEmpty()){wrapped(g,text("no_quests"),leftX,top,panelW-20,MUTED,4);return;} int rowH=Math.max(36,Math.min(68,(bottom-top-8)/3)), visible=Math.max(1,(bottom-top)/(rowH+3)); questOffset=Math.max(0,Math.min(questOffset,list.size()-visible)); g.m_280588_(leftX,top,panelX+panelW-10,bottom);
        // fallbackKind, when present, replaces kind for the translation keys. An incomplete survey
        // shows its target coordinates instead of the description.
        for(int i=questOffset;i<list.size()&&i<questOffset+visible;i++){CompoundTag q=list.get(i);int y=top+(i-questOffset)*(rowH+3),w=panelW-20;g.m_280509_(leftX,y,leftX+w,y+rowH,0xFF1C3040);String kind=q.m_128441_("fallbackKind")?q.m_128461_("fallbackKind"):q.m_128461_("kind");Component title=Component.m_237115_("logpose.quest."+kind);g.m_280614_(f_96547_,title,leftX+8,y+5,q.m_128471_("completed")?TEAL:GOLD,false);String count=q.m_128451_("progress")+" / "+q.m_128451_("target");g.m_280056_(f_96547_,count,leftX+w-f_96547_.m_92895_(count)-8,y+5,INK,false);Component description="survey".equals(kind)&&!q.m_128471_("completed")?text("survey_hint",q.m_128451_("targetX"),q.m_128451_("targetZ")):Component.m_237115_("logpose.quest."+kind+".description");g.m_280056_(f_96547_,truncate(description.getString(),w-16),leftX+8,y+17,MUTED,false);progress(g,leftX+8,y+rowH-7,w-16,(double)q.m_128451_("progress")/Math.max(1,q.m_128451_("target")));} g.m_280618_();
    }
    /**
     * Map height keeps the world's aspect ratio, at least 32 but capped to leave 48 pixels below.
     * Too little room (under 16) skips the chart.
     */
    private void drawChart(GuiGraphics g,int mouseX,int mouseY){int mapX=leftX,mapY=top+13,mapW=leftW,worldR=Math.max(1,data.m_128451_("worldRadius")),worldHalfH=Math.max(1,data.m_128451_("worldHalfHeight")),mapH=Math.min(bottom-mapY-48,Math.max(32,(int)((double)(mapW*worldHalfH)/worldR))); if(mapH<16)return;
        g.m_280509_(mapX,mapY,mapX+mapW,mapY+mapH,0xFF173C50); g.m_280509_(mapX,mapY+mapH/2-5,mapX+mapW,mapY+mapH/2+5,0xFF216476); g.m_280509_(mapX+mapW/2-2,mapY,mapX+mapW/2+2,mapY+mapH,0xFF9E684B);
        g.m_280656_(mapX,mapX+mapW,mapY,0xFF557589); g.m_280656_(mapX,mapX+mapW,mapY+mapH,0xFF557589); g.m_280315_(mapX,mapY,mapY+mapH,0xFF557589); g.m_280315_(mapX+mapW,mapY,mapY+mapH,0xFF557589);
        double ppx=f_96541_.f_91074_.m_20185_(), ppz=f_96541_.f_91074_.m_20189_(); CompoundTag selectedTarget=selectedTarget();
        g.m_280588_(mapX,mapY,mapX+mapW,mapY+mapH);
        // with border wrapping the route line is also drawn from the neighbouring map copies
        if(selectedTarget!=null){double dx=selectedTarget.m_128451_("x")-ppx, dz=selectedTarget.m_128451_("z")-ppz; if(data.m_128471_("borderWrapping")){dx=shortest(dx,worldR);dz=shortest(dz,worldHalfH);}
            // World x in [-worldR, worldR] maps to [0, mapW]: worldR 1000, x 500 and mapW 200 give
            // 150 pixels. The 3x3 copies shift the start by a map width or height, and a copy is
            // drawn only when its bounding box touches the map.
            for(int copyX=-1;copyX<=1;copyX++)for(int copyZ=-1;copyZ<=1;copyZ++){int start=mapX+(int)(((ppx/(worldR*2D))+.5D+copyX)*mapW), startZ=mapY+(int)(((ppz/(worldHalfH*2D))+.5D+copyZ)*mapH), end=start+(int)(dx/(worldR*2D)*mapW), endZ=startZ+(int)(dz/(worldHalfH*2D)*mapH); if(Math.max(start,end)>=mapX&&Math.min(start,end)<=mapX+mapW&&Math.max(startZ,endZ)>=mapY&&Math.min(startZ,endZ)<=mapY+mapH)line(g,start,startZ,end,endZ,0xAA73DDD0);} }
        // Destination markers reuse the row colours, but connected ones use teal instead of ink.
        for(CompoundTag t:destinations()){int x=mapX+(int)(((t.m_128451_("x")/(worldR*2D))+.5D)*mapW), y=mapY+(int)(((t.m_128451_("z")/(worldHalfH*2D))+.5D)*mapH); int color=t.m_128461_("id").equals(selected)?GOLD:t.m_128471_("connected")?TEAL:MUTED; g.m_280509_(x-2,y-2,x+2,y+2,0xFF000000|color);}
        // The heading tick goes 6 pixels along (-sin, cos) of the m_146908_ angle, so 0 degrees
        // points toward positive z.
        int px=mapX+(int)(((ppx/(worldR*2D))+.5D)*mapW), pz=mapY+(int)(((ppz/(worldHalfH*2D))+.5D)*mapH); g.m_280509_(px-2,pz-2,px+3,pz+3,0xFFFFF4CF); double rad=Math.toRadians(f_96541_.f_91074_.m_146908_()); line(g,px,pz,px-(int)(Math.sin(rad)*6),pz+(int)(Math.cos(rad)*6),0xFFFFF4CF); g.m_280618_();
        // Bearing is 0 toward negative z and 90 toward positive x. A rounded 360 folds back to 0.
        int info=mapY+mapH+8; g.m_280614_(f_96547_,text("discovered",data.m_128451_("discoveredCount")),leftX,info,MUTED,false); if(selectedTarget!=null&&info+20<bottom){double dx=selectedTarget.m_128451_("x")-ppx,dz=selectedTarget.m_128451_("z")-ppz; if(data.m_128471_("borderWrapping")){dx=shortest(dx,worldR);dz=shortest(dz,worldHalfH);} g.m_280614_(f_96547_,text("distance",(long)Math.hypot(dx,dz)),leftX,info+12,INK,false); g.m_280614_(f_96547_,text("coordinates",selectedTarget.m_128451_("x"),selectedTarget.m_128451_("z")),leftX,info+24,MUTED,false); if(info+45<bottom){long bearing=Math.round((Math.toDegrees(Math.atan2(dx,-dz))+360D)%360D)%360L; g.m_280614_(f_96547_,text("bearing",bearing),leftX,info+36,MUTED,false);}}
        // Only the first marker within 4 pixels of the mouse gets a tooltip.
        for(CompoundTag t:destinations()){int x=mapX+(int)(((t.m_128451_("x")/(worldR*2D))+.5D)*mapW),y=mapY+(int)(((t.m_128451_("z")/(worldHalfH*2D))+.5D)*mapH); if(Math.abs(mouseX-x)<=4&&Math.abs(mouseY-y)<=4){mapTooltip=Component.m_237113_(t.m_128461_("name"));break;}}
    }
    // Bresenham line made of 1x1 fills, capped at 4096 pixels
    private static void line(GuiGraphics g,int x0,int y0,int x1,int y1,int color){int x=x0,y=y0,dx=Math.abs(x1-x0),dy=-Math.abs(y1-y0),sx=x<x1?1:-1,sy=y<y1?1:-1,err=dx+dy;for(int i=0;i<4096;i++){g.m_280509_(x,y,x+1,y+1,color);if(x==x1&&y==y1)return;int e2=err*2;if(e2>=dy){err+=dy;x+=sx;}if(e2<=dx){err+=dx;y+=sy;}}}
    // wraps a delta into [-radius, radius) on a world that repeats every 2 * radius
    private static double shortest(double delta,int radius){return delta-Math.floor((delta+radius)/(radius*2D))*(radius*2D);}
    /**
     * reason maps an empty key to the ready text. truncate leaves room for the ellipsis before
     * appending it.
     */
    private static Component text(String key,Object... args){return Component.m_237110_("screen.opworldlike.log_pose."+key,args);} private static Component reason(String key){return key.isEmpty()?text("ready"):Component.m_237115_("logpose.message."+key);} private String truncate(String text,int width){if(f_96547_.m_92895_(text)<=width)return text;return f_96547_.m_92834_(text,Math.max(1,width-f_96547_.m_92895_("…")))+"…";}
    /**
     * Lines are 10 pixels apart and output stops after maxLines.
     */
    private void wrapped(GuiGraphics g,Component text,int x,int y,int width,int color,int maxLines){var lines=f_96547_.m_92923_(text,Math.max(1,width));int n=0;for(var line:lines){if(n>=maxLines)break;g.m_280649_(f_96547_,line,x,y+10*n++,color,false);}}
    /**
     * time shows minutes and seconds from 20 ticks per second: 2500 ticks give "02:05". Minutes
     * are not capped at two digits.
     */
    private void progress(GuiGraphics g,int x,int y,int width,double value){g.m_280509_(x,y,x+width,y+4,0xFF304652);g.m_280509_(x,y,x+(int)(width*Math.max(0D,Math.min(1D,value))),y+4,0xFF73BBAF);} private static String time(long ticks){long s=Math.max(0,ticks)/20L;return String.format(Locale.ROOT,"%02d:%02d",s/60,s%60);}
    /**
     * Scrolling up (positive delta) moves one entry back. Quest offsets are clamped when drawn,
     * row offsets by updateRows.
     */
    @Override public boolean m_6050_(double mouseX,double mouseY,double delta){if(mode==Mode.QUESTS)questOffset+=delta>0?-1:1;else{offset+=delta>0?-1:1;updateRows();}return true;}
    // 267 = page down, 266 = page up
    @Override public boolean m_7933_(int key,int scan,int modifiers){if(key==267||key==266){int delta=key==267?1:-1;if(mode==Mode.QUESTS)questOffset+=delta;else{offset+=delta*visibleRows;updateRows();}return true;}return super.m_7933_(key,scan,modifiers);}
}
