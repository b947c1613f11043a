package Milebex;

import RalreVan.OnsetSystem;

import java.text.SimpleDateFormat;

//*****************************************************************************
// System Services Class
//*****************************************************************************
/**
 * Static access to the services of the main frame, for code that holds no reference to it. The
 * frame registers itself when it is built.
 */
public class SystemServices {

    public static boolean m_bOnMac = MilebexFrame.isOnMac();

    static MilebexFrame m_Frame;

    static void setMilebexFrame(MilebexFrame frame) {
        m_Frame = frame;
    }

    public static OnsetSystem getOnsetSystem() {
        return m_Frame.getOnsetSystem();
    }

    public static SimpleDateFormat getDateFormat(int style) {
        return m_Frame.getDateFormat(style);
    }

    public static void setAllBlocked(boolean bBlock) {
        m_Frame.setAllBlocked(bBlock);
    }
}
