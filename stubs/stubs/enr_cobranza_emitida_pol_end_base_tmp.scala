// Stand-in for the upstream lake jobs (not in this project) that write
// bddltrn.enr_cobranza_emitida_pol_end_base_tmp: loads it from a CSV file.
package stubs

import org.apache.spark.sql.{SaveMode, SparkSession}

object enr_cobranza_emitida_pol_end_base_tmp {

  // args: archivo de estructura, archivo CSV
  def main(args: Array[String]): Unit = {
    val spark = SparkSession.builder.enableHiveSupport().getOrCreate()
    val estructura = spark.sparkContext.textFile(args(0)).collect().mkString(", ")
    spark.sql("CREATE DATABASE IF NOT EXISTS bddltrn")
    spark.read.schema(estructura).csv(args(1))
      .write.format("hive").mode(SaveMode.Overwrite).saveAsTable("bddltrn.enr_cobranza_emitida_pol_end_base_tmp")
  }
}
