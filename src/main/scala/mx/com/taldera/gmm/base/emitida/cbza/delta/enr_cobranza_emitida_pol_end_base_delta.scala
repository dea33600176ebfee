/*
 * Spark batch job that combines the rows of a tmp table in bddltrn with the rows of the existing
 * bddlenr table that pass a period filter, and appends the result to the _union table in bddltrn.
 * Settings come from a text file whose path is the first argument. gmm_funciones_genericas
 * supplies the load periods and prepares the tables through creaEstructuras, called three times
 * before the read and once after the append.
 */
package mx.com.taldera.gmm.base.emitida.cbza.delta

import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.SaveMode
import org.apache.spark.sql.functions._
import mx.com.taldera.gmm.cobranza.genericos.gmm_funciones_genericas

object enr_cobranza_emitida_pol_end_base_delta {

  def main(args: Array[String]): Unit = {

    val spark = SparkSession.builder.appName("GMM_DLK_Cobranza_Cobranza_Emitida_Poliza_Endoso_Base_Delta").enableHiveSupport().getOrCreate() 
    val configFilePath = args(0)
    val configFile = spark.sparkContext.textFile(configFilePath)
    
    // The first line of the config file names the structure file passed to every creaEstructuras
    // call; an empty config file makes last throw.
    val estrucFile = configFile.take(1).last
    // take(3).last gives the third line, or the last line when the file has fewer than three, so a
    // two-line file has its second line read as the load type.
    val tipoCargaParam = configFile.take(3).last//Carga Incremental = CI

    val bddldes = "bddldes"
    val bddltrn = "bddltrn"
    val bddlalm = "bddlalm"
    val bddlenr = "bddlenr"
  
    val enr_cobranza_emitida_pol_end_base = "enr_cobranza_emitida_pol_end_base"
    
    val enr_cobranza_emitida_pol_end_base_tmp = enr_cobranza_emitida_pol_end_base + "_tmp"
    val enr_cobranza_emitida_pol_end_base_hash = enr_cobranza_emitida_pol_end_base + "_hash"
    val enr_cobranza_emitida_pol_end_base_union = enr_cobranza_emitida_pol_end_base + "_union"
      
    // am_contable is spliced as raw text into the CI filter, so it must be a list that SQL accepts
    // inside in (...).
    val (tipoCarga: String, am_contable: String) = gmm_funciones_genericas.calculaCarga(bddlenr, enr_cobranza_emitida_pol_end_base, configFilePath)
    
    // TABLA TEMPORAL
    // -----------------------------------------------------------------------------
    gmm_funciones_genericas.creaEstructuras(bddltrn, enr_cobranza_emitida_pol_end_base_union, estrucFile, "NO", "SI")
    gmm_funciones_genericas.creaEstructuras(bddltrn, enr_cobranza_emitida_pol_end_base_hash, estrucFile, "SI", "SI")
    gmm_funciones_genericas.creaEstructuras(bddlenr, enr_cobranza_emitida_pol_end_base, estrucFile, "SI", "NO")
    
 
    // LECTURA ADL - LEGADOS
    // -----------------------------------------------------------------------------
    val filtro = if(tipoCargaParam == "CI") s"""am_contable not in (${am_contable})""" else "am_contable = -1"

    // Otherwise only rows with am_contable -1 are kept. Under CI the periods from calculaCarga are
    // left out, e.g. "201901,201902" gives am_contable not in (201901,201902), so those periods
    // come only from the tmp table.
    val enr_cobranza_emitida_pol_end_baseDf = spark.table(s"""${bddlenr}.${enr_cobranza_emitida_pol_end_base}""")
      .filter(filtro)
      .drop(col("ts_alta_hdfs"))
      .drop(col("idmd5"))
      .drop(col("idmd5completo"))
   
    // union matches columns by position, not name, so this table must have the base table's
    // columns in the same order once its three columns are dropped.
    val enr_cobranza_emitida_pol_end_base_tmpDf = spark.table(s"""${bddltrn}.${enr_cobranza_emitida_pol_end_base_tmp}""")
     
    // UNION TABLA BASE
    // -----------------------------------------------------------------------------
    val enr_cobranza_emitida_pol_end_base_unionDf = enr_cobranza_emitida_pol_end_base_tmpDf.union(enr_cobranza_emitida_pol_end_baseDf)
     
    // INSERT TABLA UNION
    // -----------------------------------------------------------------------------
    enr_cobranza_emitida_pol_end_base_unionDf.write.format("hive").mode(SaveMode.Append).saveAsTable(s"""${bddltrn}.${enr_cobranza_emitida_pol_end_base_union}""")
    
    // INSERT TABLA BASE
    // -----------------------------------------------------------------------------
    gmm_funciones_genericas.creaEstructuras(bddlenr, enr_cobranza_emitida_pol_end_base, estrucFile, "SI", "SI")
     
  }
  
}
