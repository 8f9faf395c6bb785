package com.tortator.ngl.bean;

import java.io.Serializable;

/**
 * @description：Bean类的基类
 */
public interface EcBaseBean extends Serializable {

}
