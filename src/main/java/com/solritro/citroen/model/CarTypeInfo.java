/*
 * Plain data holder for one car type's configuration flags, connection setting and type name.
 */
package com.solritro.citroen.model;

//车型配置信息
public class CarTypeInfo {
    public boolean isTMC;
    public boolean isMapping;
    public int connectWay;

    public String carType;
}
