/*
 * Reads a load config and builds a Hive database and Parquet table from a file of column
 * definitions. calculaCarga returns the config's third and second lines. creaEstructuras creates
 * the table, dropping it first or adding timestamp and MD5 columns when the matching flag is "SI",
 * and with both flags refills it from bddltrn.<tabla>_union.
 */
package mx.com.taldera.gmm.cobranza.genericos

import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.functions._

object gmm_funciones_genericas {

  // Config: estructura, periodos (201901,201902), tipo de carga
  def calculaCarga(bd: String, tabla: String, configFilePath: String): (String, String) = {
    // With fewer than three lines, lineas(2) throws.
    val lineas = SparkSession.builder.getOrCreate().sparkContext.textFile(configFilePath).take(3)
    (lineas(2), lineas(1))
  }

  def creaEstructuras(bd: String, tabla: String, estrucFile: String, hash: String, reemplaza: String): Unit = {
    val spark = SparkSession.builder.getOrCreate()
    val estructura = spark.sparkContext.textFile(estrucFile).collect()
    val hashCols = if (hash == "SI") ", ts_alta_hdfs timestamp, idmd5 string, idmd5completo string" else ""
    spark.sql(s"CREATE DATABASE IF NOT EXISTS ${bd}")
    if (reemplaza == "SI") spark.sql(s"DROP TABLE IF EXISTS ${bd}.${tabla}")
    spark.sql(s"CREATE TABLE IF NOT EXISTS ${bd}.${tabla} (${estructura.mkString(", ")}${hashCols}) STORED AS PARQUET")

    val union = s"bddltrn.${tabla}_union"
    if (reemplaza == "SI" && hash == "SI" && spark.catalog.tableExists(union)) {
      // The column name is each definition's first token, e.g. "num_poliza string" gives
      // num_poliza; insertInto is positional, so the added columns follow the hashCols order.
      val columnas = estructura.map(c => col(c.split(" ")(0)))
      spark.table(union)
        .withColumn("ts_alta_hdfs", current_timestamp())
        .withColumn("idmd5", md5(concat_ws("|", columnas: _*)))
        .withColumn("idmd5completo", md5(concat_ws("|", columnas :+ col("ts_alta_hdfs"): _*)))
        .write.insertInto(s"${bd}.${tabla}")
    }
  }
}
