package com.ixtador.core.util;

import org.cheffo.jeplite.JEP;
import org.cheffo.jeplite.ParseException;

/**
 * Used to parse mathematical expressions.
 * 
 *
 */
public class MathematicalExpressionParser {
    @SuppressWarnings("unused") private static final Class  CLASS     = MathematicalExpressionParser.class;
    @SuppressWarnings("unused") private static final String CLASS_NAME = CLASS.getName();

    //Underlying JEP parser
    private final JEP parser;
    
    /**
     * Each instance owns its own JEP, so variables added here stay with this instance.
     */
    public MathematicalExpressionParser() {
        parser = new JEP();
    }

    //Simply calling the underlying parser
    public boolean hasError() {
        return parser.hasError();
    }
    
    //Simply calling the underlying parser
    public String getErrorInfo() {
        return parser.getErrorInfo();
    }

    //Simply calling the underlying parser    
    public void parseExpression(String expr) {
        parser.parseExpression(expr);
    }

    //Simply calling the underlying parser    
    public double getValue() throws ParseException {
        return parser.getValue();
    }

    //Simply calling the underlying parser
    public Double addVariable(String varName, double value) {
        return parser.addVariable(varName, value);
    }
}
