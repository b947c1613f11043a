/*
 * Carries progress and status between a running task and whoever watches it. The updateUI methods
 * format byte counts into one line, shown on the label or printed when there is none. The setters
 * and getters pass completion and quit flags, an error code and a percentage. Every method is
 * synchronized on the instance, so a getter on one thread sees the last value set on another.
 */
package RalreVan;

import javax.swing.JLabel;

public class OMessenger {

  /**
   * Both flags start false and nothing sets them back, so once true they stay true for this
   * instance.
   */
  private boolean taskComplete = false;
  private boolean workerQuit = false;
  private int errorCode = 0;
  private int percentComplete = 0;
  private JLabel label;

  /**
   * Takes a JLabel to update with progress messages; when null, messages
   * go to standard output.
   */
  public OMessenger(JLabel label) {
    this.label = label;
  }

  /**
   * Example: updateUIRead(512, 2048) produces "Read 512 bytes of 2048".
   */
  public synchronized void updateUIRead(int nBytesRead, int nTotalBytes) {

    String sOutput =  "Read " + nBytesRead + " bytes of " + nTotalBytes;

    if (label != null)
      label.setText(sOutput);
    else
      System.out.println(sOutput);
  }

  public synchronized void updateUIRead(int nBytesRead, int nTotalBytes, int nReadTime) {

    String sOutput =  "Read " + nBytesRead + " bytes of " + nTotalBytes + " (" + nReadTime + " ms)";

    if (label != null)
      label.setText(sOutput);
    else
      System.out.println(sOutput);
  }

  public synchronized void updateUIWrite(int nBytesWritten, int nTotalBytes) {

    String sOutput =  "Wrote " + nBytesWritten + " bytes of " + nTotalBytes;

    if (label != null)
      label.setText(sOutput);
    else
      System.out.println(sOutput);
  }

  public synchronized void setTaskComplete() {
    taskComplete = true;
  }

  public synchronized boolean getTaskComplete() {
    return taskComplete;
  }

  public synchronized void setErrorCode(int errorCode) {
    this.errorCode = errorCode;
  }

  public synchronized int getErrorCode() {
    return errorCode;
  }

  public synchronized void setPercentComplete(int percentComplete) {
    this.percentComplete = percentComplete;
  }

  public synchronized int getPercentComplete() {
    return percentComplete;
  }

  public synchronized void setWorkerQuit() {
    System.out.println("Task has been told to stop");
    workerQuit = true;
  }

  public synchronized boolean getWorkerQuit() {
    return workerQuit;
  }

}
