/*
 * Drives an aspell process over its standard streams, one line at a time, and turns its replies
 * into Result objects. start must run before checkLine. checkLine writes a line, reads reply lines
 * until a blank line or end of stream, and dispatches each by its first character. destroy closes
 * the streams and kills the process.
 */
package com.ixtador.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

public class SpellCheckProcessor{
    
    /**
     * Holds one misspelling reported by aspell: type is one of the constants below, and wordOffset
     * is the position already reduced by one.
     */
    public static class Result{
        
        public static final int NOSUGG=0;
        public static final int ERROR=1;
        public static final int OK=2;
        public static final int SUGG=3;
        
        public Result(int type, String origWord, int noofsuggestions, int wordOffset, List suggestedWords){
            this.type=type;
            this.origWord=origWord;
            this.noofsuggestions=noofsuggestions;
            this.wordOffset=wordOffset;
            this.suggestedWords=suggestedWords;
        }
        
        public int type;
        public String origWord;
        public int noofsuggestions;
        public int wordOffset;
        public List suggestedWords;
        
    }
    
    private Process aspellProcess;    
    private String aspell;
    BufferedWriter out;
    BufferedReader aspellReader;
    private boolean started;
    
    public SpellCheckProcessor(String aspellExecutable){
        if(aspellExecutable==null)
            throw new RuntimeException("Aspell Executable is NULL");
        aspell=aspellExecutable;
    }
    
    public void start() throws IOException{
        // Runtime.exec splits this string on whitespace, so options for aspell can follow the
        // program path in it.
        aspellProcess = Runtime.getRuntime().exec( aspell );
        out = new BufferedWriter( new OutputStreamWriter( aspellProcess.getOutputStream() ) );
        aspellReader = new BufferedReader( new InputStreamReader( aspellProcess.getInputStream() ) );
        started=true;
    }
    
    /**
     * The streams and process are closed only when start has run; the fields are cleared in either
     * case.
     */
    public void destroy() throws IOException{
        if(this.started){
            this.out.close();
            this.aspellReader.close();
            this.aspellProcess.destroy();
        }
        aspellProcess=null;
        out=null;
        aspellReader=null;
    }
    
    
    public Result[] checkLine(String line) throws IOException{
        System.out.println("Inside while 1 " + line);
        // "^" has aspell check the whole line as text, even an empty one or one that starts
        // with one of its commands; it shifts the offsets by one.
        out.write( "^" + line.replace( '\n', ' ' ) );
        out.newLine();
        out.flush();
        System.out.println("Going to read aspell output" );
        String txtresult = aspellReader.readLine();
        System.out.println("Got aspell result " + txtresult );
        Vector vecresults = new Vector();
        // The reply to one input line ends at an empty line; a null from readLine, when the
        // process has closed its output, also ends the loop. A line with no misspellings gives an
        // empty array.
        for( ;( txtresult != null && !txtresult.equals( "" ) ) ; txtresult = aspellReader.readLine() ){
            Result r = this.processResult( txtresult );
            if(r!=null)
                vecresults.addElement( r );
        }                    
        return (Result[])vecresults.toArray(new Result[0]);
    }
    
    private Result processResult(String line){
        if(line==null || line.length()<=0)
            return null;
        // "*" marks a correct word and gives no Result, "&" a word with suggestions and "#" one
        // without; any other line goes to processError and is dropped.
        if( (line.charAt( 0 )=='*'))
            return null;
        else if( (line.charAt( 0 )=='&'))
            return this.processSuggestion( line );
        else if( (line.charAt( 0 )=='#'))
            return this.processNoSuggestion( line );
        else
            return this.processError(line);
    }
    
    private Result processSuggestion(String line){
        StringTokenizer st = new StringTokenizer( line );
        st.nextToken();                                
        String _originalWord = st.nextToken();                        
        int count = Integer.parseInt( st.nextToken().trim() );
        List _suggestions = new ArrayList( count );
        // Example: "& helo 3 5: hello, help, halo" gives the word helo and count 3. The token up
        // to the colon, " 5", becomes offset 4, and the rest splits on commas into hello, help and
        // halo.
        int _offset = Integer.parseInt( st.nextToken( ":" ).trim() ) - 1;
        st = new StringTokenizer( st.nextToken( ":" ) , "," );
        while( st.hasMoreTokens() ){
            String suggestion = st.nextToken().trim(); // remove leading & trailing spaces
            _suggestions.add( suggestion );
        }
        return new Result( Result.SUGG , _originalWord , count , _offset , _suggestions );
    }
    private Result processNoSuggestion(String line){
        StringTokenizer st = new StringTokenizer( line );
        st.nextToken();
        String _originalWord = st.nextToken();
        // Example: "# xyzzy 7" gives the word xyzzy, offset 6 and an empty suggestion list.
        int _offset = Integer.parseInt( st.nextToken().trim() ) - 1;
        return new Result( Result.NOSUGG , _originalWord , 0 , _offset , new ArrayList() );
    }
    private Result processError(String line){
        System.out.println( "processError line " + line );
        return null;
    }
    

  
}
