package abs;

import app.push.service.PushService;

/**
 * A rule state lookup by id, obtainable through PushServiceRegistry as a PushService.
 */
public interface PushRuleService extends PushService {
    int getRuleState(int id);
}
