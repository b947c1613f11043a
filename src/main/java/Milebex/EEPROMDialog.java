package Milebex;

import RalreVan.OEEPROM;
import RalreVan.OLogger;
import RalreVan.OLoggerUF266;

import java.awt.Color;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/*************************************************************************************************
**
**  Clase de diálogo EEPROMDialog.  Este diálogo se utilizará para leer el EEPROM en el logger y para
** El contenido de archivos.  Contiene una tabla de coeficientes, así como cualquier otro datos para
** calibrar correctamente el instrumento
**
*************************************************************************************************/
public class EEPROMDialog extends ODialog
{

  /**
   * Null when the logger passed in is not an OLoggerUF266; loggerInvalid then records that.
   */
  OLoggerUF266 eepromLogger;
  MilebexFrame frame;
  Preferences preferences;
  boolean loggerInvalid = false;

//Nuestras variables de diálogo
JLabel serialNumberLabel = new JLabel( "Serial Number:" );
JLabel calibrationDateLabel = new JLabel( "Calibration Date:" );
JLabel coefficientCountLabel = new JLabel( "Num. Cal. Coeff:" );
JLabel crystalCalLabel = new JLabel( "Crystal Cal:" );
JTextField serialNumberField = new JTextField( "" );
JTextField calibrationDateField = new JTextField( "" );
JTextField coefficientCountField = new JTextField( "" );
JTextField crystalCalField = new JTextField( "" );
JSpinner calibrationDateSpinner;
JTable dataTable;
JScrollPane tableScrollPane = new JScrollPane();
JButton readButton = new JButton( "Read EEPROM" );
JButton openFileButton = new JButton( "Open Cal File..." );
JButton writeButton = new JButton( "Write EEPROM" );

/**
 * Components are built before the logger check, so the error box can use this dialog as its
 * parent. A failure in initComponents is logged and construction continues.
 */
public EEPROMDialog( MilebexFrame theFrame, OLogger theLogger, boolean modeless )
throws HeadlessException
{
  super( theFrame, "Read/Write EEPROM",  modeless );

  try
  {
    initComponents();
  }
  catch( Exception exc )
  {
    OSwingUtilities.printStackTrace( exc, theFrame.getOnsetSystem() );
  }

  try
  {
  	// A null logger passes this cast, leaving the field null with loggerInvalid still false.
  	eepromLogger = (OLoggerUF266) theLogger;
  }
  catch( ClassCastException cce )
  {
	JOptionPane.showMessageDialog( this,
								   UIMessageLibrary.getMessage( 826 ),
								   "Logger Error",
								   JOptionPane.ERROR_MESSAGE );
	loggerInvalid = true;
  }
  frame = theFrame;
  // The open-file action reads and writes this object, so it must be set here.
  preferences = frame.getPreferences();

}

/*************************************************************************************************
**
**  initComponents()
**
**  Component arrangement and creation for the various components that comprise the EEPROM
**  dialog
**
*************************************************************************************************/
private void initComponents()
throws Exception
{

  //Establece el diseño del panel de contenido
  getContentPane().setLayout( new GridBagLayout() );

  // Display only: values arrive from the logger or a cal file through populateFields.
  serialNumberField.setEditable( false );
  calibrationDateField.setEditable( false );
  coefficientCountField.setEditable( false );
  crystalCalField.setEditable( false );

  //Cree el campo de selector de fecha y establece el formato apropiado
  SpinnerDateModel calibrationModel = new SpinnerDateModel( new java.util.Date(), null, null, Calendar.MONTH );
  calibrationDateSpinner = new JSpinner( calibrationModel );
  // Short date with full time. populateFields builds the same format for the text field, so the
  // spinner and the field read alike.
  SimpleDateFormat f = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance( SimpleDateFormat.SHORT, SimpleDateFormat.FULL );
  JSpinner.DateEditor de = new JSpinner.DateEditor( calibrationDateSpinner );
  de.getFormat().applyLocalizedPattern( f.toLocalizedPattern() );
  calibrationDateSpinner.setEditor( de );
  // Display only, like the text fields.
  calibrationDateSpinner.setEnabled( false );

  readButton.setToolTipText( "Read data from EEPROM on logger" );
  openFileButton.setToolTipText( "Read data from file on disk" );
  writeButton.setToolTipText( "Write displayed data to EEPROM on logger" );

	//Inicializa la tabla con ceros
	float[] emptyCal = new float[1];
	// A one-row zero table gives the table its columns and widths before any data is read, and
	// meets fillTable's need for at least one element.
	for( int i = 0; i < emptyCal.length; ++i )
	{
		emptyCal[i] = 0.f;
	}
	fillTable( emptyCal );

  setFieldConstraints();

  //And add action listeners to buttons
    readButton.addActionListener (new ActionListener()
  {
      public void actionPerformed (ActionEvent evt)
      {
        jButtonReadActionPerformed (evt);
      }
  }
  );
  openFileButton.addActionListener (new ActionListener()
  {
      public void actionPerformed (ActionEvent evt)
      {
        jButtonOpenFileActionPerformed (evt);
      }
  }
  );
  writeButton.addActionListener (new ActionListener()
  {
      public void actionPerformed (ActionEvent evt)
      {
        jButtonWriteActionPerformed (evt);
      }
  }
  );

}

/*************************************************************************************************
**
**  setFieldConstraints()
**
**  Use GridBagLayout to arrange the components on the panel.
**
*************************************************************************************************/
private void setFieldConstraints()
{

  //Configura los componentes para serialNumberLabel
  getContentPane().add( serialNumberLabel,
                       	makeGridBagConstraints( 0, 0,
                                               		1, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.EAST, GridBagConstraints.NONE,
                                               		new Insets( ild, lm, is, is ),
                                               		0, 0 ) );

  //Configuración de componentes para crystalCalLabel y crystalCalField
  getContentPane().add( crystalCalLabel,
                       	makeGridBagConstraints( 0, 1,
                                               		1, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.EAST, GridBagConstraints.NONE,
                                               		new Insets( is, lm, is, is ),
                                               		0, 0 ) );

  // 150 pixels of internal padding widen the field so long values fit.
  getContentPane().add( crystalCalField,
                       	makeGridBagConstraints( 1, 1,
                                               		1, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.WEST, GridBagConstraints.NONE,
                                               		new Insets( is, is, is, is ),
                                           			150, 0 ) );

  //Configuración de componentes para calibrationDateLabel y calibrationDateField
  getContentPane().add( calibrationDateLabel,
                       	makeGridBagConstraints( 0, 2,
                                               		1, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.EAST, GridBagConstraints.NONE,
                                               		new Insets( is, lm, is, is ),
                                               		0, 0 ) );

  getContentPane().add( calibrationDateField,
                       	makeGridBagConstraints( 1, 2,
                                               		1, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.WEST, GridBagConstraints.NONE,
                                               		new Insets( is, is, is, is ),
                                           			150, 0 ) );

  //Configuración de componentes para coefficientCountLabel y coefficientCountField
  getContentPane().add( coefficientCountLabel,
                       	makeGridBagConstraints( 0, 3,
                                               		1, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.EAST, GridBagConstraints.NONE,
                                               		new Insets( is, lm, is, is ),
                                               		0, 0 ) );

  // Smaller padding, since this field holds only a short count.
  getContentPane().add( coefficientCountField,
                       	makeGridBagConstraints( 1, 3,
                                               		1, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.WEST, GridBagConstraints.NONE,
                                               		new Insets( is, is, is, is ),
                                           			25, 0 ) );

  //Configuración de la tabla
  getContentPane().add( tableScrollPane,
                       	makeGridBagConstraints( 0, 4,
                                               		4, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.WEST, GridBagConstraints.BOTH,
                                               		new Insets( is, lm, is, rm ),
                                               		0, 0 ) );

  //Configuración de componentes para botones
  getContentPane().add( readButton,
                       	makeGridBagConstraints( 0, 5,
                                               		1, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.WEST, GridBagConstraints.NONE,
                                               		new Insets( is, lm, ibs, is ),
                                               		0, 0 ) );

  getContentPane().add( openFileButton,
                       	makeGridBagConstraints( 1, 5,
                                               		1, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.WEST, GridBagConstraints.NONE,
                                               		new Insets( is, is, ibs, is ),
                                           			0, 0 ) );

  // Column 2 of this row stays empty, so Write sits at the right edge under the four-column table.
  getContentPane().add( writeButton,
                       	makeGridBagConstraints( 3, 5,
                                               		1, 1,
                                               		0.0, 0.0,
                                               		GridBagConstraints.EAST, GridBagConstraints.NONE,
                                               		new Insets( is, is, ibs, rm ),
                                           			0, 0 ) );

}

/*************************************************************************************************
**
**  jButtonReadActionPerformed()
**
**  La acción que ocurre cuando se hace clic en el botón.  Invoca al método apropiado
**  en el logger y carga los coeficientes en la tabla.
**
*************************************************************************************************/
public void jButtonReadActionPerformed( ActionEvent evt )
{
	//Lee los datos del logger
	if( !eepromLogger.readCalibrationData() )
	{
		// On failure the fields keep what they showed before.
		JOptionPane.showMessageDialog( this,
									   "Error reading EEPROM on logger",
									   "EEPROM Error",
									   JOptionPane.ERROR_MESSAGE);
		return;
	}
	populateFields( eepromLogger.getEEPROM() );
	repaint();

}

/*************************************************************************************************
**
**  jButtonOpenFileActionPerformed()
**
**  Intente leer los datos de un archivo de calibración almacenado en el disco, para escribir el logger
**
*************************************************************************************************/
public void jButtonOpenFileActionPerformed( ActionEvent evt )
{

  // Starts in the directory stored under "xls_directory", defaulting to
  // PreferencesDialog.strLAST_DIRECTORY.
  String selectedFileName = null;
  String directoryName = null;
  String preferredDirectory = preferences.get( "xls_directory", PreferencesDialog.strLAST_DIRECTORY );

  // On Mac the native FileDialog is used, elsewhere a JFileChooser; both offer only .txt files.
  if( parentFrame.m_bOnMac )
  {
  	FileDialog chooser = new FileDialog( parentFrame,
                                         "Open EEPROM File",
                                         FileDialog.LOAD );
  	chooser.setFilenameFilter( new HoboFilenameFilter( new String[]{"txt"} ) );
    chooser.setDirectory( preferredDirectory );
  	// Blocks until the user picks a file or cancels; getFile returns null on cancel.
  	chooser.setVisible( true ); //Hasta que no se selecciona el nombre de archivo
  	if( chooser.getFile() != null )
  	{
  	  selectedFileName = chooser.getDirectory() + chooser.getFile();
      directoryName = chooser.getDirectory();
  	}
  }
  else
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileFilter( new HoboFileFilter( new String[]{"txt"}, ".txt Files" ) );
    chooser.setCurrentDirectory( new File( preferredDirectory ) );
    int returnVal = chooser.showOpenDialog( frame );
    if( returnVal == JFileChooser.APPROVE_OPTION )
    {
      selectedFileName = chooser.getSelectedFile().toString();
      directoryName = chooser.getCurrentDirectory().toString();
    }
  }

  // Logs "null" when nothing was chosen.
  frame.getOnsetSystem().writeLoggingMessage( "File chosen: " + selectedFileName );

  //Actualiza el último directorio utilizado
  if( directoryName != null )
  {
    // directoryName is set only when a file was chosen, so cancelling keeps the stored directory.
    preferences.put( "xls_directory", directoryName );
  }

  // ¿El archivo estaba realmente seleccionado?
  if( selectedFileName == null )
  {
    return;
  }

  // On failure the previous display stays unchanged.
  if( eepromLogger.openCalFile( selectedFileName ) )
  {
  	populateFields( eepromLogger.getEEPROM() );
  	repaint();
  }
  else
  {
  	JOptionPane.showMessageDialog( this,
                   "Error reading cal file",
                   "Calibration Error",
                   JOptionPane.ERROR_MESSAGE );
    return;
  }

}

/**
 * Writes the data held by eepromLogger. The dialog's fields are read-only, so nothing typed in the
 * dialog reaches the logger.
 */
public void jButtonWriteActionPerformed( ActionEvent evt )
{
	if( eepromLogger.writeCalibrationData() )
	{
		JOptionPane.showMessageDialog( this,
									   "Calibration values written successfully to logger.",
									   "Calibration Complete",
									   JOptionPane.INFORMATION_MESSAGE );
	}
	else
	{
		JOptionPane.showMessageDialog( this,
									   "Error writing calibration values to EEPROM",
									   "Calibration Error",
									   JOptionPane.ERROR_MESSAGE );
	}
}

/*************************************************************************************************
**
** fillTable
**
** This function fills the table with the values in coeffData.
**
*************************************************************************************************/
protected void fillTable( float[] coeffData )
{
	//Crea los datos de la tabla con los coeficientes en decimal y hexadecimal.
	String columnNames[] = {"Index", "Decimal Value", "Hex Value"};
	// One row per coefficient. coeffData must hold at least one element, since the column widths
	// below read data[0].
	Object data[][] = new Object[coeffData.length][columnNames.length];
	// Scientific notation with one integer digit and 1 to 20 fraction digits. The float is widened
	// to double, so 1.5f shows as 1.5E0 but 0.1f shows as 1.0000000149011612E-1.
	DecimalFormat coeffFormat = new DecimalFormat( "0.0###################E0" );
	for( int i = 0; i < coeffData.length; ++i )
		{
		// Indexes are shown starting from 1.
		data[i][0] = (new Integer( (i + 1) )).toString();
		data[i][1] = coeffFormat.format( coeffData[i] );
		// Raw IEEE 754 bits in lower case without leading zeros: 1.0f gives 3f800000, -2.0f gives
		// c0000000, and 0.0f gives 0.
		int bits = Float.floatToIntBits( coeffData[i] );
		data[i][2] = Integer.toHexString( bits );
	}

	//Modelo de tabla de filas para modificar nombres de columna y hacer que toda la tabla sea de solo lectura
	DefaultTableModel rowTableModel = new DefaultTableModel( data, columnNames ) {
		// Every cell is read-only.
		public boolean isCellEditable( int row,int column ){
			return false;
		}
	};

	//Crea la tabla con filas de colores alternos.
	dataTable = new JTable( rowTableModel ) {
	 Color whiteColor = Color.white;
	 Color lightBlue = new Color( 208, 217, 255 );
	 Color darkBlue = new Color( 32, 81, 129 );

		public Component prepareRenderer( TableCellRenderer renderer,int row, int column ) 
		{
			Component comp = super.prepareRenderer( renderer, row, column );
			if( ! isCellSelected( row, column ) ) 
			{
				comp.setForeground(Color.black);
				if (row % 2 == 0) 
				{
					comp.setBackground( lightBlue) ;
				} 
				else 
				{
						comp.setBackground( whiteColor );
				}
			} 
			else 
			{
				comp.setForeground( Color.white);
				comp.setBackground( darkBlue );
			}
			return comp;
		}
	};

	//Establezca el color de las cuadrículas
	dataTable.setShowGrid( true );
	// Only vertical grid lines are drawn.
	dataTable.setShowHorizontalLines( false );
	dataTable.setShowVerticalLines( true );
	dataTable.setGridColor( Color.lightGray );

	//Desactiva el ajuste automático del ancho de las columnas
	dataTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

	//Alinea los valores a la izquierda
	DefaultTableCellRenderer leftRenderer = new DefaultTableCellRenderer();
	leftRenderer.setHorizontalAlignment( SwingConstants.LEFT );
	for( int i = 0; i < dataTable.getColumnCount(); ++i )
	{
		// Columns are looked up by header name, so this lookup depends on columnNames being the
		// same array given to the model.
		TableColumn column = dataTable.getColumn( columnNames[i] );
		column.setCellRenderer( leftRenderer );
	}

	//Prepara el renderizador de todas las celdas
	for (int j = 0; j < dataTable.getRowCount(); j++) 
	{
		for( int i = 0; i < dataTable.getColumnCount(); ++i )
		{
			TableCellRenderer cellRenderer = dataTable.getCellRenderer( j, i );
			dataTable.prepareRenderer( cellRenderer, j, i );
		}
	}

	//Creación de un FontMetrics para la fuente utilizada actualmente por la tabla.
	FontMetrics metrics = dataTable.getFontMetrics( dataTable.getFont() );

	//Establecer ancho predeterminado de la primera columna
	String rowNumberColumnTitle = Integer.toString( data.length );
	// These widths hold because auto resize is off; the scroll pane scrolls sideways instead.
	TableColumn rowNumberColumn = dataTable.getColumnModel().getColumn( 0 );
	// Sized to the largest index plus 35 pixels, so 12 rows uses the width of "12". The "Index"
	// header text is not measured.
	rowNumberColumn.setPreferredWidth( metrics.stringWidth( rowNumberColumnTitle ) + 35 );

	//Establecer ancho predeterminado de todas las columnas excepto la primera
	for( int j = 1; j < data[0].length; ++j) 
	 {
		TableColumn col = dataTable.getColumnModel().getColumn( j );
		// Header text width plus 100 pixels, whatever the cell content.
		col.setPreferredWidth( metrics.stringWidth( columnNames[j] ) + 100 );
	}
	// Each call builds a new JTable and puts it in the scroll pane in place of the previous one.
	tableScrollPane.setViewportView( dataTable );
}

//Populate the fields in the dialog from the OEEPROM passed in.
public void populateFields( OEEPROM eepromData )
{
	//First, populate the Spinner.
	Calendar calDate = eepromData.getCalibrationDate();
	// Fills every field from eepromData, but only coefficient set 0 is counted and tabulated. The
	// spinner gets the same instant as the text field.
	SpinnerDateModel calibrationModel = (SpinnerDateModel) calibrationDateSpinner.getModel();
	java.util.Date theDate = new java.util.Date();
	theDate.setTime( calDate.getTimeInMillis() );
	calibrationModel.setValue( theDate );

	//And populate the Text Field for the date.
	SimpleDateFormat f = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance( SimpleDateFormat.SHORT, SimpleDateFormat.FULL );
	// The text uses the calendar's own time zone, while the spinner shows the same instant in the
	// default zone. The two may therefore show different clock times when those zones differ.
	f.setTimeZone( calDate.getTimeZone() );
	String calibrationDateString = f.format( new java.util.Date( calDate.getTimeInMillis() ) );
	calibrationDateField.setText( calibrationDateString );

	//Now populate the crystal calibration value.
	crystalCalField.setText( (new Short( eepromData.getCrystalCalibration() )).toString() );

	//Now do Calibration Coefficient Count
	coefficientCountField.setText( (new Integer( eepromData.getCoefficientCount( 0 ) )).toString() );

	//And, finally, fill the table.
	fillTable( eepromData.getCoefficientData( 0 ) );

}


}
