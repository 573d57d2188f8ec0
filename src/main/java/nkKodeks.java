/*
 * A MIDlet that shows a list of chapter titles read at start-up and, when an entry is chosen,
 * loads that chapter's text file into a scrolling form. Start-up goes through startApp, then
 * startMIDlet (which fills titles), then a three-second splash screen, then the chapter list.
 * Every screen and command is built lazily by its getter and cached in a field, and commandAction
 * routes each event by comparing the source displayable and the command by identity. Entries from
 * index 20 upward open only while mc.rsr equals 1. The registration form's OK command sends a text
 * message on a background thread, and run() sets that flag and stores the outcome through mc.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.netbeans.microedition.lcdui.SplashScreen;

/**
 * The MIDlet is its own CommandListener for every screen and its own Runnable, so the thread
 * started from commandAction for registration runs this object's run method.
 */
public class nkKodeks extends MIDlet implements CommandListener, Runnable{
    /**
     * Set by pauseApp and cleared at the end of startApp, so that startApp can tell a resume from
     * the first start.
     */
    private boolean midletPaused = false;
    usedFunctions uf = new usedFunctions();
    /**
     * Chapter titles in list order. The title at index i belongs to the text file named i.txt, so
     * this array must stay aligned with the list entries.
     */
    String [] titles;
    mCanvas mc;
    private List list;
    private Form form;
    private StringItem stringItem;
    private SplashScreen splashScreen;
    private Form form1;
    private ImageItem imageItem;
    private Form form2;
    private StringItem stringItem1;
    private Form form3;
    private StringItem stringItem2;
    private Command itemCommand;
    private Command itemCommand1;
    private Command exitCommand;
    private Command screenCommand;
    private Command screenCommand1;
    private Command itemCommand2;
    private Command backCommand;
    private Command backCommand1;
    private Command backCommand2;
    private Command okCommand;
    private Command itemCommand3;
    private Command backCommand3;
    private Font font1;
    private Image image1;

    /**
     * The nkKodeks constructor.
     */
    public nkKodeks() {
        // mc is always null at this point, so a new instance is always created. StartReadStore is
        // called here, before startApp, so it has already run when any command checks mc.rsr.
        if(mc == null)
            mc = new mCanvas();
        mc.StartReadStore();
    }

    /**
     * Initilizes the application.
     * It is called only once when the MIDlet is started. The method is called before the <code>startMIDlet</code> method.
     */
    private void initialize() {
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Started point.
     */
    public void startMIDlet() {
        // titles must be filled before getList is first called, because getList appends one entry
        // per title and would fail on a null array. The splash screen shown below leads to the
        // list only after this has run.
        uf.rfile = "m.txt";
        titles = uf.read();
        // The first character of the first title is dropped. If that title is empty, substring(1,
        // 0) throws StringIndexOutOfBoundsException and start-up stops here.
        titles[0] = titles[0].substring(1, titles[0].length());
        switchDisplayable(null, getSplashScreen());
    }

    /**
     * Performs an action assigned to the Mobile Device - MIDlet Resumed point.
     */
    public void resumeMIDlet() {
    }

    /**
     * Switches a current displayable in a display. The <code>display</code> instance is taken from <code>getDisplay</code> method. This method is used by all actions in the design for switching displayable.
     * @param alert the Alert which is temporarily set to the display; if <code>null</code>, then <code>nextDisplayable</code> is set immediately
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        Display display = getDisplay();
        // With an alert, MIDP shows the alert first and switches to nextDisplayable once the alert
        // is dismissed or times out. Passing null as nextDisplayable asks the device to move the
        // application to the background, which exitMIDlet uses.
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        // Each branch first matches the screen the event came from and then the command object.
        // Identity comparison with the cached fields works because every getter creates its
        // command only once.
        if (displayable == form) {
            if (command == backCommand) {
                switchDisplayable(null, getList());
                // Returning from the chapter form re-applies the small monospace font to every
                // list entry, one setFont call per index. titles.length equals the number of
                // entries because getList appended exactly one entry per title.
                if(titles.length>0) {
	    Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	    for(int i=0;i<titles.length; i++) {
                    this.getList().setFont(i, f);
	    }
                }
            }
        } else if (displayable == form1) {
            if (command == backCommand1) {
                switchDisplayable(null, getList());
                if(titles.length>0) {
	    Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	    for(int i=0;i<titles.length; i++) {
                    this.getList().setFont(i, f);
	    }
                }
            }
        } else if (displayable == form2) {
            if (command == backCommand2) {
                switchDisplayable(null, getList());
            } else if (command == okCommand) {
                    // Sending the message blocks and may make the device ask the user for
                    // permission, so it runs on a new thread rather than on the thread that
                    // delivers commands. Each press of OK starts another thread and another send.
                    new Thread(this).start();
            }
        } else if (displayable == form3) {
            if (command == backCommand3) {
                switchDisplayable(null, getList());
            }
        } else if (displayable == list) {
            if (command == List.SELECT_COMMAND) {
                listAction();
            } else if (command == itemCommand) {
                switchDisplayable(null, getForm1());
            } else if (command == itemCommand1) {
                exitMIDlet();
            } else if (command == itemCommand2) {
                switchDisplayable(null, getForm2());
            } else if (command == itemCommand3) {
                switchDisplayable(null, getForm3());
            } else if (command == screenCommand1) {
            if(getList().getSelectedIndex() == 28 || getList().getSelectedIndex() == 87 || getList().getSelectedIndex() == 35
                || getList().getSelectedIndex() == 72 || getList().getSelectedIndex() == 79 || getList().getSelectedIndex() == 61) {
                    // selecting these entries does nothing
                }
                else {
                switchDisplayable(null, getForm());
                // Without registration only indexes 0 to 19 load. For example, index 19 reads
                // "19.txt", while index 20 shows the registration notice instead. Once run() has
                // set mc.rsr to 1, the next selection of index 20 loads normally without a
                // restart.
                if (mc.rsr != 1 && list.getSelectedIndex() >= 20) {
                    stringItem.setText("Нерегистрираната версия на програмата, Ви позволява да четете само първите 20 глави. " +
                        "Регистрирането на програмата става Опции/Регистрация");
                }
                else {
                   // The file name is the selected index plus ".txt", so the entry at index 5
                   // reads "5.txt". uf.rfile keeps this value afterwards.
                   uf.rfile = getList().getSelectedIndex() + ".txt";
                    // Clearing the text first means that if reading fails, the form stays empty
                    // rather than showing the previously opened chapter.
                    stringItem.setText(null);
                      try {
                        String p = uf.readTextFile(uf.rfile, 0);
                        // As with the first title, the first character of the chapter text is
                        // dropped before trimming. Any exception here, including the one an empty
                        // text causes, ends in the empty catch and leaves the form blank.
                        p = p.substring(1, p.length());
                        stringItem.setText(p.trim());
                  }
              catch(Exception e){}
                }
            }
            }
        } else if (displayable == splashScreen) {
            // The splash screen delivers DISMISS_COMMAND when it closes, including after the 3000
            // ms timeout set in getSplashScreen. The list is built on the first switch made here.
            if (command == SplashScreen.DISMISS_COMMAND) {
                switchDisplayable(null, getList());
            }
        }

    }

    public void listAction() {
        getList().getString(getList().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of itemCommand component.
     * @return the initialized component instance
     */
    public Command getItemCommand() {
        if (itemCommand == null) {
            itemCommand = new Command("За програмата", "За програмата", Command.ITEM, 1);
        }
        return itemCommand;
    }

    /**
     * Returns an initiliazed instance of itemCommand1 component.
     * @return the initialized component instance
     */
    public Command getItemCommand1() {
        if (itemCommand1 == null) {
            itemCommand1 = new Command("Изход", "Изход", Command.ITEM, 3);
        }
        return itemCommand1;
    }

    /**
     * Returns an initiliazed instance of form component.
     * @return the initialized component instance
     */
    public Form getForm() {
        if (form == null) {
            form = new Form("Наказателен кодекс", new Item[]{getStringItem()});
            form.addCommand(getBackCommand());
            form.setCommandListener(this);
        }
        return form;
    }

    /**
     * Returns an initiliazed instance of stringItem component.
     * @return the initialized component instance
     */
    public StringItem getStringItem() {
        if (stringItem == null) {
            // Starts with an empty label and no text. commandAction fills it with a chapter or
            // with the registration notice each time the form is opened.
            stringItem = new StringItem("", null);
            stringItem.setLayout(StringItem.LAYOUT_DEFAULT);
        }
        return stringItem;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of screenCommand component.
     * @return the initialized component instance
     */
    public Command getScreenCommand() {
        if (screenCommand == null) {
            screenCommand = new Command("Избери", Command.SCREEN, 0);
        }
        return screenCommand;
    }

    /**
     * Returns an initiliazed instance of screenCommand1 component.
     * @return the initialized component instance
     */
    public Command getScreenCommand1() {
        if (screenCommand1 == null) {
            screenCommand1 = new Command("Избери", Command.SCREEN, 0);
        }
        return screenCommand1;
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Назад", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of itemCommand2 component.
     * @return the initialized component instance
     */
    public Command getItemCommand2() {
        if (itemCommand2 == null) {
            itemCommand2 = new Command("Регистрация", Command.ITEM, 0);
        }
        return itemCommand2;
    }

    /**
     * Returns an initiliazed instance of list component.
     * @return the initialized component instance
     */
    public List getList() {
        // The list is built once and its entries come from titles, so this getter must not run
        // before startMIDlet.
        if (list == null) {
            list = new List("Наказателен кодекс на Република България", Choice.IMPLICIT);
            list.addCommand(getItemCommand2());
            list.addCommand(getItemCommand());
            list.addCommand(getItemCommand3());
            list.addCommand(getItemCommand1());
            list.addCommand(getScreenCommand1());
            list.setCommandListener(this);
            list.setFitPolicy(Choice.TEXT_WRAP_ON);
            // Making screenCommand1 the select command means pressing the select key on an entry
            // delivers screenCommand1 to commandAction, the same as choosing "Избери" from the
            // menu.
            list.setSelectCommand(getScreenCommand1());
            // The list is still empty here, so a zero-length flag array matches its current size
            // of zero.
            list.setSelectedFlags(new boolean[] {});
            Font f = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            for(int i=0;i<titles.length; i++) {
	list.append(titles[i].trim(), null);
            }
            for(int i=0;i<titles.length; i++) {list.setFont(i, f);}
        }
        return list;
    }
    /**
     * Returns an initiliazed instance of splashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getSplashScreen() {
        if (splashScreen == null) {
            splashScreen = new SplashScreen(getDisplay());
            splashScreen.setTitle("");
            splashScreen.setCommandListener(this);
            splashScreen.setFullScreenMode(true);
            splashScreen.setImage(getImage1());
            splashScreen.setText("");
            splashScreen.setTextFont(getFont1());
            splashScreen.setTimeout(3000);
        }
        return splashScreen;
    }

    /**
     * Returns an initiliazed instance of font1 component.
     * @return the initialized component instance
     */
    public Font getFont1() {
        if (font1 == null) {
            font1 = Font.getFont(Font.FONT_STATIC_TEXT, Font.STYLE_BOLD, Font.SIZE_SMALL);
        }
        return font1;
    }

    /**
     * Returns an initiliazed instance of form1 component.
     * @return the initialized component instance
     */
    public Form getForm1() {
        if (form1 == null) {
            form1 = new Form("За програмата", new Item[]{getImageItem()});
            form1.addCommand(getBackCommand1());
            form1.setCommandListener(this);
        }
        return form1;
    }

    /**
     * Returns an initiliazed instance of image1 component.
     * @return the initialized component instance
     */
    public Image getImage1() {
        if (image1 == null) {
            try {
                image1 = Image.createImage("/splash.png");
            } catch (IOException e) {
                // On a read failure image1 stays null, the splash screen is given a null image,
                // and the next call tries to load the resource again.
                e.printStackTrace();
            }
        }
        return image1;
    }

    /**
     * Returns an initiliazed instance of backCommand1 component.
     * @return the initialized component instance
     */
    public Command getBackCommand1() {
        if (backCommand1 == null) {
            backCommand1 = new Command("Назад", Command.BACK, 0);
        }
        return backCommand1;
    }

    /**
     * Returns an initiliazed instance of imageItem component.
     * @return the initialized component instance
     */
    public ImageItem getImageItem() {
        if (imageItem == null) {
            // The alternative text is used only where the image cannot be shown. The image itself
            // comes from mc.aboutImage() when this item is first built, and the cached item keeps
            // it.
            imageItem = new ImageItem("", null, Item.LAYOUT_CENTER | Item.LAYOUT_VCENTER | Item.LAYOUT_2, "<Missing Image>");
            imageItem.setImage(mc.aboutImage());
        }
        return imageItem;
    }

    /**
     * Returns an initiliazed instance of form2 component.
     * @return the initialized component instance
     */
    public Form getForm2() {
        if (form2 == null) {
            form2 = new Form("Регистрация", new Item[]{getStringItem1()});
            form2.addCommand(getBackCommand2());
            // This is the registration screen. BACK returns to the list, and OK starts the sending
            // thread through commandAction.
            form2.addCommand(getOkCommand());
            form2.setCommandListener(this);
        }
        return form2;
    }

    /**
     * Returns an initiliazed instance of backCommand2 component.
     * @return the initialized component instance
     */
    public Command getBackCommand2() {
        if (backCommand2 == null) {
            backCommand2 = new Command("Назад", Command.BACK, 0);
        }
        return backCommand2;
    }

    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Регистрирай", Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initiliazed instance of stringItem1 component.
     * @return the initialized component instance
     */
    public StringItem getStringItem1() {
        if (stringItem1 == null) {
            stringItem1 = new StringItem("", "Нерегистрираната версия на програмата, Ви позволява да четете само първите " +
                "20 глави. Регистрирането на програмата става със натискането на бутона 'Регистрирай'. " +
                "След натискането му се изпраща SMS на стойност 2,40лв. Веднага след изпращането му, програмата " +
                "вече е регистрирана, без серийни номера и други подобни." +
                "След регистрацията веднага се отключват \"заключените\" глави, но във \"За програмата\" ще пише \"нерегистрирана\", " +
                "докато не рестартирате самата програма.");
        }
        return stringItem1;
    }

    /**
     * Returns an initiliazed instance of form3 component.
     * @return the initialized component instance
     */
    public Form getForm3() {
        if (form3 == null) {
            form3 = new Form("Помощ", new Item[]{getStringItem2()});
            form3.addCommand(getBackCommand3());
            form3.setCommandListener(this);
        }
        return form3;
    }

    /**
     * Returns an initiliazed instance of itemCommand3 component.
     * @return the initialized component instance
     */
    public Command getItemCommand3() {
        if (itemCommand3 == null) {
            itemCommand3 = new Command("Помощ", Command.ITEM, 3);
        }
        return itemCommand3;
    }

    /**
     * Returns an initiliazed instance of backCommand3 component.
     * @return the initialized component instance
     */
    public Command getBackCommand3() {
        if (backCommand3 == null) {
            backCommand3 = new Command("Назад", Command.BACK, 0);
        }
        return backCommand3;
    }

    /**
     * Returns an initiliazed instance of stringItem2 component.
     * @return the initialized component instance
     */
    public StringItem getStringItem2() {
        if (stringItem2 == null) {
            stringItem2 = new StringItem("", "Изход от програмата: \"Опции\" (в някои телефони\"Меню\") -> Изход\n" +
                "Навигация: Навигацията се осъществява чрез бутони \"Нагоре\" и \"Надолу\" на джойстика\n" +
                "Регистрация: \"Опции\"(\"Меню\") -> Регистрация. След като прочетете информацията относно регистрирането и желаете да продължите, натискате бутон \"Регистрирай\" в долният край на дисплея. След което телефонът ще ви попита желаете ли да изпратите СМС. Потвърждавате. Получавате СМС че програмата е регистрирана, но даже и да не получите отговор, програмата ще бъде регистрирана.\n" +
                "Избиране на раздел: Става със бутона \"Избери\"");
        }
        return stringItem2;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        return Display.getDisplay(this);
    }

    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        System.gc();
        // Clearing the current displayable before destroying asks the device to move the
        // application to the background first.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }


    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // On the first start, initialize and startMIDlet run once. Later starts after pauseApp
        // only call resumeMIDlet, which leaves the current screen, titles and flags as they were.
        if (midletPaused) {
            resumeMIDlet ();
        } else {
            initialize ();
            startMIDlet ();
        }
        midletPaused = false;
    }
    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        midletPaused = true;
    }
    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
// After this method mc, uf and titles are null, so no command handler or registration thread that
// uses them may run afterwards. A thread already started is not stopped here.
mc.closeRecStore();
uf = null;
titles = null; mc = null;
System.gc();
notifyDestroyed();
    }
    
    protected void sizeChanged(int w, int h) {
    }    
    
    
   /**
    * Returns true only when opening the connection, creating the text message and sending it all
    * finish without an exception. A SecurityException, such as when the user refuses the send, and
    * any other exception both give false.
    */
   public boolean sendSms(String number, String message) {
        boolean sent = true;
        try
        {
            String address = new StringBuffer().append("sms://").append(number).toString();
            MessageConnection messageconnection = null;
            messageconnection = (MessageConnection)Connector.open(address);
            TextMessage textmessage = (TextMessage)messageconnection.newMessage("text");
            textmessage.setPayloadText(message);
            messageconnection.send(textmessage);
            messageconnection.close();
        }
        catch(SecurityException securityexception)
        {
            sent = false;
        }
        catch(Exception exception)
        {
            sent = false;
        }
        return sent;
    }

    /**
     * sendSms runs synchronously on this thread. The flag is set in memory only after a successful
     * send, so locked chapters open right away. Either result is then written through
     * mc.writeRecord, "1" for success and "0" for failure.
     */
    public void run() {
        if(sendSms("1935", "BGKODEKS")) {
        mc.rsr = 1;
        mc.writeRecord(Integer.toString(1), false, 1);
        }
        else mc.writeRecord(Integer.toString(0), false, 1);
    }


}
