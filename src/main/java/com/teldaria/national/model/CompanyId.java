/*
 * Enum of three company identifiers, each tied to a fixed int id.
 */
package com.teldaria.national.model;

import java.io.Serializable;

public enum CompanyId
    implements Serializable {
    CPS(1), STANDARD_PARKING(2), SP(3);

    private int id;

    CompanyId(int id){
        this.id = id;
    }

    public int getId(){
        return id;
    }

    /**
     * Reverse of getId: 1, 2 and 3 map to CPS, STANDARD_PARKING and SP, and any other id returns
     * null.
     */
    public static CompanyId getEnum(int id){
        CompanyId val = null;
        switch (id){
            case(1):
                val = CompanyId.CPS;
                break;
            case(2):
                val = CompanyId.STANDARD_PARKING;
                break;
            case(3):
                val = CompanyId.SP;
                break;
        }
        return val;
    }
}
