/*
 * Keeps two static Jedis pools, one master and one slave, plus an on/off switch. The static
 * initializer builds them once from conf/parameter/redis.properties on the classpath. Callers
 * borrow a connection with getMaster or getSlave and must hand it back through the matching return
 * method. When the switch is off or a pool was not built, the getters return null and the return
 * methods do nothing.
 */
package org.zt.dao;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;

import org.zt.tools.ZtProperties;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

/**
 * 
 * Redis连接类
 * 
 */

public class Redis {

  private static boolean serviceSwitch = false;
  private static JedisPool masterPool = null;
  private static JedisPool slavePool = null;

  static {
    try {
      // The resource URL's path is URL-decoded before it is opened as a file, so escaped
      // characters such as spaces in the directory name are restored first.
      String strFilePath = Thread.currentThread().getContextClassLoader().getResource("conf/parameter/redis.properties").getPath();
      ZtProperties zp = new ZtProperties();
      InputStream in = new FileInputStream(URLDecoder.decode(strFilePath, "UTF-8"));
      zp.load(in);
      // Boolean.valueOf yields true only for the text true, in any case; a missing key leaves the
      // switch off.
      serviceSwitch = Boolean.valueOf(zp.getProperty("ServiceSwitch"));
      // 一主
      if (masterPool == null) {
        // A missing or non-numeric key in this block throws, and the empty catch then leaves this
        // pool and the slave pool null, while the switch keeps the value it was given.
        JedisPoolConfig config = new JedisPoolConfig();
        // 池基本配置
        config.setMinIdle(Integer.valueOf(zp.getProperty("master_minIdle")));
        config.setMaxIdle(Integer.valueOf(zp.getProperty("master_maxIdle")));
        config.setMaxWaitMillis(Integer.valueOf(zp.getProperty("master_maxWaitMillis")));
        // 设置调用borrowObject方法时，是否进行有效性检查
        config.setTestOnBorrow(true);
        masterPool = new JedisPool(config, zp.getProperty("master_ip"), Integer.valueOf(zp.getProperty("master_port")));
      }
      // 一从
      if (slavePool == null) {
        JedisPoolConfig config = new JedisPoolConfig();
        // 池基本配置
        config.setMinIdle(Integer.valueOf(zp.getProperty("slave_minIdle")));
        config.setMaxIdle(Integer.valueOf(zp.getProperty("slave_maxIdle")));
        config.setMaxWaitMillis(Integer.valueOf(zp.getProperty("slave_maxWaitMillis")));
        // 设置调用borrowObject方法时，是否进行有效性检查
        config.setTestOnBorrow(true);
        slavePool = new JedisPool(config, zp.getProperty("slave_ip"), Integer.valueOf(zp.getProperty("slave_port")));
      }
    } catch (Exception e) {
    }

  }

  /**
   * 获取jedis，需要回收
   */
  public static Jedis getMaster() {
    if (serviceSwitch == false || masterPool == null) {
      return null;
    }
    Jedis res = null;
    try {
      // A failed borrow is printed and turned into null, so callers must check the result before
      // use.
      res = masterPool.getResource();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /**
   * 释放资源
   * 
   * @param jedis
   */
  public static void returnMaster(Jedis jedis) {
    if (serviceSwitch == false || masterPool == null) {
      return;
    }
    try {
      masterPool.returnResource(jedis);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取jedis，需要回收
   */
  public static Jedis getSlave() {
    if (serviceSwitch == false || slavePool == null) {
      return null;
    }
    Jedis res = null;
    try {
      res = slavePool.getResource();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /**
   * 释放资源
   * 
   * @param jedis
   */
  public static void returnSlave(Jedis jedis) {
    if (serviceSwitch == false || slavePool == null) {
      return;
    }
    try {
      slavePool.returnResource(jedis);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }



  /**
   * Manual check that reads three keys from each pool; it assumes both pools are available.
   */
  public static void main(String[] args) {
    Jedis master = Redis.getMaster();
    Jedis slave = Redis.getSlave();
    System.out.println(master.get("name"));
    System.out.println(master.get("sex"));
    System.out.println(master.get("hcdata_cardno5"));
    System.out.println(slave.get("name"));
    System.out.println(slave.get("sex"));
    System.out.println(slave.get("hcdata_cardno6"));
    Redis.returnMaster(master);
    Redis.returnSlave(slave);
  }
}
