# Stand-in for the Zendesk help desk that the app's support requests go to (the Zendesk SDK
# stand-in calls it at http://localhost:8808/desk/, the URL in R.string.com_zendesk_sdk_url).
# Requests are kept in memory:
#   POST /desk/requests  JSON {subject, description, tags, additional_info, name, email}
#        -> 201 {"request": {id, subject, description, tags, additional_info, name, email, status, created_at}}
#   GET  /desk/requests?name=..&email=..  -> 200 {"requests": [that sender's requests, oldest first]}
import json
import threading
import time

REQUESTS = []
LOCK = threading.Lock()
FIELDS = ('subject', 'description', 'tags', 'additional_info', 'name', 'email')


def handle(method, path, query, body, headers):
    if path.split('?', 1)[0].rstrip('/') != '/desk/requests':
        return reply(404, {'error': 'InvalidEndpoint', 'description': 'Not found'})
    if method == 'POST':
        return create_request(body)
    if method == 'GET':
        name, email = param(query, 'name'), param(query, 'email')
        with LOCK:
            found = [r for r in REQUESTS
                     if (name is None or r['name'] == name)
                     and (email is None or r['email'].lower() == email.lower())]
        return reply(200, {'requests': found})
    return reply(405, {'error': 'MethodNotAllowed'})


def create_request(body):
    try:
        sent = json.loads(body.decode('utf-8'))
    except ValueError:
        sent = None
    if not isinstance(sent, dict) or not sent.get('description'):
        return reply(422, {'error': 'RecordInvalid', 'description': 'Description: cannot be blank'})
    with LOCK:
        request = dict((field, sent.get(field) or '') for field in FIELDS)
        request['tags'] = sent.get('tags') or []
        request.update({'id': len(REQUESTS) + 1, 'status': 'open',
                        'created_at': time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime())})
        REQUESTS.append(request)
    return reply(201, {'request': request})


def param(query, name):
    value = query.get(name)
    if isinstance(value, (list, tuple)):
        value = value[0] if value else None
    return value


def reply(status, answer):
    return status, 'application/json; charset=UTF-8', json.dumps(answer).encode('utf-8')
