/*
 * Turns a JSON setup command into its SetupCommand subclass. The commandType field is read first
 * and mapped to a class through a fixed table, then Gson binds the whole JSON to that class. The
 * JSON is parsed twice, once for the type and once for the object.
 */
package app.belnoren;

import com.assaabloy.mobilekeys.endpointApi.dto.AkeCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.Personalize;
import com.assaabloy.mobilekeys.endpointApi.dto.PollForMoreData;
import com.assaabloy.mobilekeys.endpointApi.dto.RunCdmSession;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommand;
import com.assaabloy.mobilekeys.endpointApi.dto.SetupCommandType;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class SetupCommandParser {

    private static final String COMMAND_TYPE_KEY = "commandType";

    /**
     * Filled once in the static block and only read afterwards; a type missing from it makes
     * parseCommand throw IllegalArgumentException.
     */
    private static final Map<SetupCommandType, Class<? extends SetupCommand>> COMMAND_CLASSES = new HashMap<>();

    static {
        COMMAND_CLASSES.put(SetupCommandType.PERSONALIZE, Personalize.class);
        COMMAND_CLASSES.put(SetupCommandType.CDM, RunCdmSession.class);
        COMMAND_CLASSES.put(SetupCommandType.POLL, PollForMoreData.class);
        COMMAND_CLASSES.put(SetupCommandType.AKE, AkeCommand.class);
    }

    /**
     * Parses a setup command from the given json.
     *
     * @param json The json to parse.
     * @return The parsed setup command.
     */
    public static SetupCommand parseCommand(String json) {
        SetupCommandType commandType = parseCommandType(json);
        Class<? extends SetupCommand> commandClass = COMMAND_CLASSES.get(commandType);
        if (commandClass != null) {
            // Gson skips JSON fields that have no matching field in the target class.
            return new Gson().fromJson(json, commandClass);
        } else {
            throw new IllegalArgumentException("Command type not mapped to a setup command class: " + commandType);
        }
    }

    private static SetupCommandType parseCommandType(String json) {
        // Throws if the JSON is not an object; a missing commandType makes get return null, so
        // getAsString throws NullPointerException.
        String typeString = new JsonParser().parse(json).getAsJsonObject().get(COMMAND_TYPE_KEY).getAsString();
        // valueOf needs the exact constant name, such as "POLL"; any other text throws
        // IllegalArgumentException.
        return SetupCommandType.valueOf(typeString);
    }

}
