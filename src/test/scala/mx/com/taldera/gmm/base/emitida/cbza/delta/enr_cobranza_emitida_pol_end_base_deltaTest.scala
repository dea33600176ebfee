/*
 * Runs the delta job against a local Hive session and checks which policies end up in the target
 * table. corre replaces the input table, writes a config naming the structure file, periods and
 * load type, runs the job and returns the sorted policies whose stored hash matches their columns.
 */
package mx.com.taldera.gmm.base.emitida.cbza.delta

import java.nio.file.Files
import java.util.Arrays.asList
import org.apache.spark.sql.{SaveMode, SparkSession}
import org.junit.Assert.assertEquals
import org.junit.Test

class enr_cobranza_emitida_pol_end_base_deltaTest {
  val spark = SparkSession.builder.master("local[2]").enableHiveSupport().getOrCreate()
  import spark.implicits._
  // JUnit builds a new instance for each test, so each test starts without the target table.
  spark.sql("DROP TABLE IF EXISTS bddlenr.enr_cobranza_emitida_pol_end_base")

  def corre(tmp: Seq[(String, Int)], periodos: String, tipoCarga: String): Seq[String] = {
    spark.sql("CREATE DATABASE IF NOT EXISTS bddltrn")
    tmp.map { case (p, am) => (p, 0, am, 1.5) }.toDF("num_poliza", "num_endoso", "am_contable", "imp_prima_emitida")
      .write.format("hive").mode(SaveMode.Overwrite).saveAsTable("bddltrn.enr_cobranza_emitida_pol_end_base_tmp")
    val config = Files.write(Files.createTempFile("delta", ".conf"), asList("conf/enr_cobranza_emitida_pol_end_base.estruc", periodos, tipoCarga))
    enr_cobranza_emitida_pol_end_base_delta.main(Array(config.toString))
    spark.table("bddlenr.enr_cobranza_emitida_pol_end_base")
      .filter("ts_alta_hdfs is not null and idmd5 = md5(concat_ws('|', num_poliza, num_endoso, am_contable, imp_prima_emitida))")
      .select("num_poliza").as[String].collect().sorted.toSeq
  }

  @Test def cargaIncremental(): Unit = {
    assertEquals(Seq("P1", "P2"), corre(Seq(("P1", 201901), ("P2", 201902)), "201901,201902", "CP"))
    // The second run loads only period 201902: P2 is gone, P3 is added and P1 of 201901 is kept.
    assertEquals(Seq("P1", "P3"), corre(Seq(("P3", 201902)), "201902", "CI"))
  }

  @Test def cargaCompleta(): Unit = {
    corre(Seq(("P1", -1), ("P2", 201901)), "201901", "CI")
    assertEquals(Seq("P1", "P3"), corre(Seq(("P3", 201902)), "201902", "CP"))
  }
}
