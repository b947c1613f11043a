/*
 * Configures a solar-radiation measurement on OMeasurementH21 by replacing the inherited labels.
 * Unless m_bDisplayRaw is set, it also installs a single W/m² unit shown to one decimal, with a
 * working range of 0 to 1280.
 */
package RalreVan;

public class OMSolarRad_HWS
    extends OMeasurementH21 {

  public OMSolarRad_HWS() {
    super();
    m_strLongProp = "Solar Radiation";
    m_strProp = "Solar Radiation";
    if (!m_bDisplayRaw) {
      m_strAllPossibleUnits = new String[1];
      m_strAllPossibleUnits[0] = "W/m\u00b2";
      m_iCurrentUnitIndex = 0;
      m_iDefaultSIIndex = 0;
      m_iDefaultUSIndex = 0;
      m_strAllValuePatterns = new String[1];
      m_strAllValuePatterns[0] = "#,##0.0;-#,##0.0";
      m_dblRoundingValues = new double[1];
      m_dblRoundingValues[0] = .1;

      m_dblMinWorkingReal = 0.0;
      m_dblMaxWorkingReal = 1280.0;
    }
  }

}
